// Stand-in for the persistence framework's metadata utility (outside code): text as a value of a SQL type.
package com.adventnet.db.persistence.metadata.util;

public class MetaDataUtil {
    public static Object convert(String value, String sqlType) {
        switch (sqlType) {
            case "BIGINT":
                return Long.valueOf(value);
            case "INTEGER":
                return Integer.valueOf(value);
            case "BOOLEAN":
                return Boolean.valueOf(value);
            default:
                return value;
        }
    }
}
