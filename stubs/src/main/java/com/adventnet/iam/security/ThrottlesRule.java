// Stand-in for the security framework's throttling rules (outside code): the key a user is counted by.
package com.adventnet.iam.security;

public class ThrottlesRule {
    public enum UserKeysName {
        USER_ID
    }
}
