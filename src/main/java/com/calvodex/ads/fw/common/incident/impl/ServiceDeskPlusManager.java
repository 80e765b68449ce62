/*
 * Connects the product to a ServiceDesk Plus server: it tests a configuration by posting a sample
 * request to /api/v3/requests and persists it in configuration rows looked up under
 * SERVICE_DESK_ONPREMISE. All methods share the instance fields, so call order matters. Either
 * extractFields or setConfigDetails fills host, port, protocol and key first; testConnection then
 * builds a form-encoded post, and saveConfiguration writes those same fields into rows only after
 * that test succeeds. getConfigDetails reads the stored row back independently of the fields.
 */
package com.calvodex.ads.fw.common.incident.impl;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.api.AuthenticationContants;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.incident.IncidentManagementConstants;
import com.calvodex.ads.fw.common.incident.IncidentManagementInterface;
import com.calvodex.ads.fw.common.incident.IncidentManagementUtil;
import com.calvodex.ads.fw.common.util.HttpClientUtil;

import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpHeaders;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The <code>ServiceDeskPlusManager </code> class is a specific implementation
 * of <code> IncidentManagementInterface </code>. It handles all the operations
 * related to ServiceDesk Plus integration such as testing the connection,
 * creating requests and saving the configuration.
 *
 */

public class ServiceDeskPlusManager implements IncidentManagementInterface, IncidentManagementConstants, AuthenticationContants{
   

    private String host = null;
    /**
     * Port 8080 only survives when neither extractFields nor setConfigDetails has overwritten it.
     */
    private int port = 8080;
    private String protocol = null;
    private String subject = null;
    private String message = null;
    private String apikey = null;
    private String test_subject = "";
    private String test_message = ""; 
    /**
     * Holds the message from the most recent failed test, which saveConfiguration returns; a
     * successful test leaves it unchanged.
     */
    private String resultMessage = "";
    private String productName = "";
    
    /**
     * getInputData reads productName as the requester name, so this must run before any body is
     * built; testConnection calls it first, and saveConfiguration relies on the test having done
     * so.
     */
    private void setTestMessage(ADSResourceBundle rb)
    {
         test_subject = IncidentManagementUtil.getTestSubject(rb);
         test_message = IncidentManagementUtil.getTestMessage(rb);
         productName = IncidentManagementUtil.getProductName(rb);
    }
    
    private void extractFields(JSONObject request)
    {
        // A null request leaves every field as it was, which is how the no-argument testConnection
        // reuses values loaded by setConfigDetails.
        if(request != null)
        {
            host = request.optString("SERVER_NAME", null);
            // A missing or non-numeric PORT makes Integer.valueOf throw NumberFormatException;
            // this runs outside testConnection's try block, so the exception reaches the caller
            // instead of becoming a false result.
            port = Integer.valueOf(request.optString("PORT", null));
            protocol = request.optString("SERVER_PROTOCOL", null);
            apikey = request.optString("APIKEY", null);
            subject = request.optString("SUBJECT", null);
            message = request.optString("MESSAGE", null);
        }
    }
    
    /**
     * Gets the configuration details associated with the IncidentManagement
     * Tool.
     *
     * @return response - JSONObject containing server name, port,
     * protocol, subject and message
     * @throws java.lang.Exception
     */
    @Override
    public JSONObject getConfigDetails() throws Exception
    {
        // When no configuration row exists the caller gets an empty object rather than null.
        JSONObject response  = new JSONObject();
        DataObject dobj = getConfigDO();
        if (dobj != null && !dobj.isEmpty() && dobj.containsTable("ADSIncidentToolConfiguration"))
        {
            Row r = dobj.getFirstRow("ADSIncidentToolConfiguration");
            
            response.put("SERVER_NAME", r.get("SERVER_NAME"));
            response.put("SERVER_PROTOCOL", r.get("PROTOCOL"));
            response.put("PORT", r.get("PORT"));
            
            // BODY_FIELDS is the string written by setRowValues through getBodyContent, for
            // example input_data={"request":{"subject":"S","description":"D",...}}, so splitting
            // at the first '=' leaves the JSON.
            String bodyFields = (String) r.get("BODY_FIELDS");
            
            // The stored body is "input_data=<json>"; the JSON itself may contain '='
            String input = bodyFields.split("=", 2)[1];
           
            JSONObject inputJSON = new JSONObject(input);
            
            response.put("SUBJECT", inputJSON.getJSONObject("request").optString("subject"));
            response.put("MESSAGE", inputJSON.getJSONObject("request").optString("description" ));
            
            return response;
        }
        
        return response;
    }
    
    /**
     * Loads the stored connection settings into the fields; subject and message are not loaded
     * because the test only sends the test text.
     */
    private void setConfigDetails() throws Exception
    {
        DataObject dobj = getConfigDO();
        if (dobj != null && !dobj.isEmpty() && dobj.containsTable("ADSIncidentToolConfiguration"))
        {
            Row r = dobj.getFirstRow("ADSIncidentToolConfiguration");
            
            host = (String) r.get("SERVER_NAME") ;
            // PORT comes back as a Long, so it is narrowed to int for URL construction.
            port = ((Long) r.get("PORT")).intValue() ;
            protocol = (String) r.get("PROTOCOL");

            // The API key is kept in the PASSWORD column, matching what setRowValues writes.
            apikey = (String) r.get("PASSWORD");
        }
    }
    
    /**
     * Tests the connection by creating a test request on the ServiceDesk Plus server.
     *
     * @param request - JSONObject with the configuration details, or null to use the current ones
     * @param rb - resource bundle for the test subject and message
     * @return status - true if it connects successfully, false otherwise
     * @throws Exception
     */
    public boolean testConnection(JSONObject request, ADSResourceBundle rb) throws Exception
    {
        boolean result = false;
        extractFields(request);
        setTestMessage(rb);
        CloseableHttpResponse response = null;
        
        try {
            URL serverUrl = new URL(protocol, host, port, "/api/v3/requests");
            HttpPost method = new HttpPost(serverUrl.toString());
            
            // Only the socket read timeout is set here, 10000 ms, so a stalled server ends the
            // test after ten seconds of silence.
            method.setConfig(RequestConfig.custom().setSocketTimeout(10000).build());
            ArrayList <NameValuePair> params = new ArrayList <NameValuePair>();
            method.setHeader(HttpHeaders.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8");
            // The key travels as the Authtoken header, while the ticket content goes in the form
            // body.
            method.setHeader("Authtoken", apikey);
            // The whole JSON document is a single form field named input_data, URL-encoded by the
            // entity below.
            params.add(new BasicNameValuePair("input_data", getInputData(test_subject, test_message)));
            method.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            response = HttpClientUtil.getConcurrentHttpClient().execute(method);
            String data = EntityUtils.toString(response.getEntity());
            IncidentManagementUtil.log("SDP Ticket Creation Response : {0}", data);
            JSONObject responseJSON = new JSONObject(data);
            // Success is a response_status.status_code of 2000; a missing status_code reads as 0
            // and fails, while a missing response_status throws and lands in the catch.
            if(responseJSON.getJSONObject("response_status").optLong("status_code") == 2000L )
            {
                result = true;
            }
            else
            {
                IncidentManagementUtil.log("SDP Ticket Creation Failed");
                result = false;
                resultMessage = responseJSON.optString("message");
            }
        } catch (Exception e)
        {
            IncidentManagementUtil.log("Exception occured while SDP Ticket Creation : ", e);
            result = false;
            resultMessage = e.getMessage();
        } finally {
            // The response is closed on every path so its connection is released even after an
            // exception.
            if(response!=null) response.close();
        }
        return result;
    }
    
     /**
     * Saves the configuration details associated with the incident management
     * tool after a successful connection test.
     *
     * @param request - JSONObject with the configuration details
     * @param rb - resource bundle for the test subject and message
     * @return response - JSONObject indicating the status of
     * saveConfiguration() method
     * @throws java.lang.Exception
     */
    @Override
    public JSONObject saveConfiguration(JSONObject request, ADSResourceBundle rb) throws Exception
    {
        JSONObject response = new JSONObject();
        // Besides testing, this call copies the request values into the fields that setRowValues
        // writes below.
        boolean status = testConnection(request, rb);
        if(!status)
        {
           response.put("STATUS","CONNECTION_FAILED");
           response.put("MESSAGE", resultMessage);
           return response;
        }
        
         DataObject dobj = getConfigDO();
        
        // The tool's management-center row must already exist, since the new configuration is
        // linked to its TOOL_ID.
        if (dobj.containsTable("ADSIncidentManagementCenter"))
        {
            if (dobj.containsTable("ADSIncidentToolConfiguration"))
            {
                Row detailsRow = dobj.getFirstRow("ADSIncidentToolConfiguration");
                
                // An existing configuration is cleared by its CONFIG_ID and then overwritten in
                // place, keeping the same row and link.
                IncidentManagementUtil.deletePreviousIncidentConfiguration((Long) detailsRow.get("CONFIG_ID"));
                setRowValues(detailsRow);
                dobj.updateRow(detailsRow);
                IncidentManagementUtil.updateConfigDO(dobj);
                
            } else
            {
                IncidentManagementUtil.deletePreviousIncidentConfiguration(null);
                Row toolRow = dobj.getFirstRow("ADSIncidentManagementCenter");
                Row detailsRow = new Row("ADSIncidentToolConfiguration");
                setRowValues(detailsRow);
                dobj.addRow(detailsRow);
                // The row is saved before CONFIG_ID is read, so the link row uses the id the row
                // holds after that save.
                IncidentManagementUtil.updateConfigDO(dobj);
                
                Long configID = (Long) detailsRow.get("CONFIG_ID");
                // The link row ties the tool to the new configuration and needs a second save.
                Row r = new Row("ADSIncidentToolVsConfig");
                r.set("TOOL_ID", toolRow.get("TOOL_ID"));
                r.set("CONFIG_ID", configID);
                dobj.addRow(r);
                IncidentManagementUtil.updateConfigDO(dobj);
            }
        }
        else
        {
            response.put("STATUS", "UNABLE_TO_UPDATE");
            return response;
        }
        
        response.put("STATUS", "SUCCESS");
        return response;
     }
    
     private DataObject getConfigDO() throws Exception
     {
         return IncidentManagementUtil.getConfigDO("SERVICE_DESK_ONPREMISE");
     }
     
     private void setRowValues(Row r)
     {
        if(r!=null){
         r.set("SERVER_NAME", this.host);
         r.set("PORT", port);
         r.set("PROTOCOL", this.protocol);
         // No separate auth tokens are stored; the key sits in PASSWORD and AUTHENTICATION is
         // marked None.
         r.set("AUTH_TOKENS", null);
         r.set("API_URL", "/api/v3/requests");
         r.set("PASSWORD", this.apikey);
         r.set("AUTHENTICATION", "None");
         r.set("CONTENT_TYPE", "application/x-www-form-urlencoded; charset=utf-8");
         // The body uses the configured subject and message, not the test text, and
         // getConfigDetails parses it back.
         r.set("BODY_FIELDS", getBodyContent());
        }
     }
     
     private String getBodyContent()
     {
         // With subject "Alert", message "Disk full" and product name P this returns input_data=
         // followed by the JSON holding subject Alert, description Disk full and requester name P.
         return "input_data="+getInputData(subject, message);
     }
    
     /**
      * The parameters shadow the subject and message fields, letting the test pass its own text
      * while getBodyContent passes the configured values.
      */
     private String getInputData(String subject, String message)
     {
        JSONObject input = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject requester = new JSONObject();
    
        // A null subject or message leaves the key out of the JSON, which getConfigDetails later
        // reads as an empty string through optString.
        request.put("subject", subject);
        request.put("description", message);
        requester.put("name", productName);
        
        request.put("requester", requester);
        input.put("request", request);
        
        return input.toString();
     }

    @Override
    public boolean testConnection(ADSResourceBundle rb) throws Exception {
        // Stored values are loaded first and the test is called with null, so extractFields keeps
        // them.
        setConfigDetails();
        DataObject dobj = getConfigDO();
        boolean connectionStatus = testConnection(null, rb);
        
        // The outcome is recorded on the stored row only when that row exists, though the data
        // object is saved either way.
        if (dobj != null && !dobj.isEmpty() && dobj.containsTable("ADSIncidentToolConfiguration"))
        {
            Row r = dobj.getFirstRow("ADSIncidentToolConfiguration");
            r.set("CONNECTION_STATUS",connectionStatus);
            dobj.updateRow(r);
        }
        
        IncidentManagementUtil.updateConfigDO(dobj);
        return connectionStatus;
    }

}
