/*
 * Finds, stores and audits patch updates for the installed build using a remote Creator report.
 * getPUMParam builds the report URL with an encoded filter that includes the patch number stored
 * locally by getPatchNumber. parsePUMCreatorList takes the response of that URL and keeps only the
 * highest patch for this product and build. addPatchDetailsToDB stores that patch in
 * ADSPUMPatchDetails when download limits allow. updatePatchAudit and updateDownloadedPatchCount
 * then record a download locally and in the Creator report. Failures are logged and surface as
 * null, an empty list or false instead of being thrown.
 */
package com.calvodex.ads.fw.onpremise.roboupdate.patchupdater;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.api.CreatorAPIConstants;
import com.calvodex.ads.fw.api.CreatorAPIHandler;
import com.calvodex.ads.fw.api.CreatorV2API;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.i18n.I18NUtil;
import com.calvodex.ads.fw.iamapps.util.CountryUtil;
import com.calvodex.ads.fw.license.LicenseManager;
import com.calvodex.ads.fw.onpremise.roboupdate.RoboUpdateUtil;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.fw.util.CreatorCriteriaUtil;
import com.calvodex.ads.fw.util.StrUtil;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatchUpdateUtil {
    
    private static Logger logger=Logger.getLogger("ADSLogger");

    /**
     * Returns the constructed Patch Update Creator API URL
     * @return patchUpdateAPIURL - Creator API URL
     */
    public static String getPUMParam() {
        String url = null;
        try{
            // Product Information
            String creatorURL = getPatchUpdateCreatorURL();
            Properties productDetails = CommonUtil.getProductDetails();
            String existingProductName = (String)productDetails.get("product.name");
            String existingBuildNumber = (String)productDetails.get("product.build_number");
            String[] emailId = CreatorCriteriaUtil.getEmail(false);
            JSONObject locationDetails = CountryUtil.getLocationDetails();
			// The country is uppercased only when the location data has a countryName; otherwise
			// null is passed on to constructCriteria.
			String country = (locationDetails.has("countryName")) ? locationDetails.optString("countryName").toUpperCase() : null;
            String productLocale = I18NUtil.getProductLocale().toString().toUpperCase();
            // This default is kept when getCustomerId throws, so the filter can still be built
            // without a customer id.
            String  customerId = "unknown";
            // The patch number recorded locally for the current build, or 0 when none is stored,
            // so the remote filter can ask for patches above it.
            Long patchNo = getPatchNumber();
            
            try{
                customerId = CommonUtil.getCustomerId();
            }
            catch(Exception e){
                logger.log(Level.INFO, "PatchUpdateUtil.parseCreatorList:Exception in getting CustomerId ", e.getMessage());
            }
            
            // Constructing Criteria to fetch patch information from creator
            JSONObject criteriaObject = RoboUpdateUtil.constructCriteria(existingProductName, existingBuildNumber, patchNo, emailId, customerId, country, productLocale);

            // Each filter part is read by key from the object built by constructCriteria and is
            // joined below in a fixed order.
            String productCriteria = criteriaObject.optString("productCriteria", null);
            String buildNumberCriteria = criteriaObject.optString("sameBuildNumberCriteria", null); 
            String higherPatchNumberCriteria = criteriaObject.optString("higherPatchNumberCriteria", null); 
            String subscriberCriteria = criteriaObject.optString("subscriberCriteria", null); 
            String excludedEmailCriteria = criteriaObject.optString("excludedEmailCriteria", null); 
            String excludedCustomerIdCriteria = criteriaObject.optString("excludedCustomerIdCriteria", null); 
            String downloadCountCriteria = criteriaObject.optString("downloadCountCriteria", null); 

            // Filter criteria to exclude/include available languages for the patch
            String localeIncludedCriteria = criteriaObject.optString("localeIncludedCriteria", null); 
            String localeExcludedCriteria = criteriaObject.optString("localeExcludedCriteria", null); 
            String localeCriteria = localeIncludedCriteria + " && " + localeExcludedCriteria;
            
            // All parts are joined with && inside one pair of parentheses, so a report row must
            // satisfy every part to be returned.
            String criteria = "(" + productCriteria +" && "+ higherPatchNumberCriteria +" && "+ buildNumberCriteria +" && "+ subscriberCriteria +" && "+ excludedEmailCriteria +" && "+ excludedCustomerIdCriteria +" && "+ downloadCountCriteria +" && "+ localeCriteria + ")";

            // The filter is URL-encoded as UTF-8 before it is appended as the criteria parameter.
            url = creatorURL +"&criteria="+URLEncoder.encode(criteria, "UTF-8");
        }    
        catch (Exception e) {
            // When any step above throws, url keeps its initial null and the caller gets null.
            logger.log(Level.INFO," ",e);
            logger.log(Level.INFO, "Error in building creator URL ");
        }
        // If building fails, null is returned.
        return url;
    }

    /**
     * Returns the generic URL for Patch Update Manager Application.
     * @return creatorAPIURL - Creator API URL
     */
    public static String getPatchUpdateCreatorURL() {
        JSONObject creatorDetails = CreatorV2API.getCreatorDetails("PATCH_UPDATE_MANAGER");
        // The report URL constant plus the private link form a MessageFormat pattern; owner name,
        // app link name and report name are supplied as its arguments in that order.
        String creatorAPIURL = CreatorAPIConstants.CREATOR_REPORT_URL+creatorDetails.optString("REPORT_PRIVATE_LINK",null);
        return MessageFormat.format(creatorAPIURL, creatorDetails.optString("OWNER_NAME"), creatorDetails.optString("APP_LINK_NAME"), "Patch_Update_Manager_Report");
    }
    /**
     * Reads PATCH_NO from the ADSPUMPatchDetails row for the current build number. Only one row is
     * read, and the result is 0 when no row exists or any step throws, for example when the build
     * number is not numeric.
     */
    public static Long getPatchNumber(){
        Long patchNo=0L;
        try{
            Long existingBuildNumber=Long.parseLong(CommonUtil.getBuildNumber());
            String tablename="ADSPUMPatchDetails";
            Persistence per=DBHandler.getPersistenceObject();
            Criteria criteria=new Criteria(Column.getColumn(tablename, "BUILD_NO"), existingBuildNumber, 0);
            DataObject dataObject=per.get(tablename,criteria);
            if(!dataObject.isEmpty()){
                Row r=dataObject.getRow(tablename);
                patchNo=(Long)r.get("PATCH_NO");
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return patchNo;
    }

    /**
     * Returns list of Latest Patches.
     * @param creatorURL - Patch Update Creator URL for checking Patches
     * @param patchString - Response of above URL in json string
     * @return creatorPropList - List of patches information wrapped in java properties.
     */
    public static List<Properties> parsePUMCreatorList(String creatorURL, String patchString){
        List<Properties> creatorPropList=new ArrayList<>();
        try {
            // hash maps a patch number string to its properties, and list gathers the patch
            // numbers so the highest one can be picked after the loop.
            Hashtable<String, Properties> hash=new Hashtable<>();
            ArrayList list= new ArrayList();
            // The response is URI-decoded before being parsed as JSON; a missing data array makes
            // getJSONArray throw, and the method returns an empty list.
            patchString=StrUtil.decodeURIComponent(patchString);
            JSONObject ppmObject=new JSONObject(patchString);
            JSONArray ppmArray=ppmObject.getJSONArray("data");
            JSONObject valObj = null;
            String existingBuildNumber=CommonUtil.getBuildNumber();
            String productName=CommonUtil.getProductName();
            String productVersion=CommonUtil.getProductVerion();
            Long buildNo=Long.parseLong(existingBuildNumber);
            if(ppmArray !=null && ppmArray.length() != 0){
                for (int i = 0; i < ppmArray.length(); i++) {
                    // Each element is re-parsed from its string form, and a missing element
                    // becomes an empty object.
                    valObj=new JSONObject(ppmArray.optString(i,(new JSONObject()).toString()));
                    String patchURL = valObj.optString("PATCH_URL",null);
                    // getLong throws when BUILD_NO or PATCH_NO is missing or not numeric, which
                    // ends the loop through the catch block before anything is added to the
                    // result.
                    Long patchBuildNumber= valObj.getLong("BUILD_NO");
                    Long patchNo= valObj.getLong("PATCH_NO");
                    String patchProductName=valObj.optString("PRODUCT_NAME",null);                    
                    // Only entries for the installed product name and the exact installed build
                    // number are kept.
                    if(patchProductName.equals(productName) && patchBuildNumber.equals(buildNo)){
                        // Loads the ADSProducts row for the patch's product name to supply the
                        // local PRODUCT_ID stored with the patch.
                        DataObject dob=DBHandler.getPersistenceObject().get(Arrays.asList("ADSPUMServerDetails","ADSProducts"),new Criteria(Column.getColumn("ADSProducts","PRODUCT_NAME"),valObj.optString("PRODUCT_NAME",null),0)); 
                        Row r=dob.getFirstRow("ADSProducts");
                        Properties creatorProp=new Properties();
                        creatorProp.put("CREATOR_URL",creatorURL);
                        creatorProp.put("PATCH_URL", patchURL);
                        creatorProp.put("EXISTING_BUILD_NO",existingBuildNumber);
                        creatorProp.put("EXISTING_VERSION",productVersion);
                        creatorProp.put("BUILD_NO",patchBuildNumber.toString());
                        creatorProp.put("PATCH_NO",patchNo.toString());
                        creatorProp.put("PRODUCT_ID",r.get("PRODUCT_ID"));
                        creatorProp.put("PRODUCT_NAME",valObj.optString("PRODUCT_NAME",null));
                        creatorProp.put("DOWNLOAD_LIMIT",valObj.optString("DOWNLOAD_LIMIT",null));
                        creatorProp.put("DOWNLOADED_COUNT",valObj.optString("DOWNLOADED_COUNT",null));
                        creatorProp.put("FIXES",valObj.optString("FIXES",null));
                        creatorProp.put("CX_DOWNLOAD_LIMIT",valObj.optString("CX_DOWNLOAD_LIMIT",null));
                        creatorProp.put("CX_DOWNLOADED_COUNT",valObj.optString("CX_DOWNLOADED_COUNT",null));
                        // If two entries share a patch number, the later one replaces the earlier
                        // in hash, while list holds both; both map to the same key, so one set of
                        // properties is returned.
                        hash.put(patchNo.toString(), creatorProp);
                        list.add(patchNo);
                    }
                }
                // Sorted ascending, so the highest patch number ends up last; for patches 3, 7 and
                // 5 the list becomes 3, 5, 7 and the properties for 7 are returned.
                Collections.sort(list);
                if(list.size()>0){
                    String patchNo=list.get(list.size()-1).toString();
                    // The result therefore holds at most one patch, the newest one that matches
                    // this build.
                    creatorPropList.add(hash.get(patchNo));
                }               
            }
        } 
        catch (Exception e) {
            logger.log(Level.INFO," ",e);
            logger.log(Level.INFO, "Error in parsing creator URL ");
        }
        return creatorPropList;
    }
    
    /**
     * Add latest patch details into database.
     * @param patchDetails - Latest patch details need to be added to database
     * @return isAdded - true or false based on patch added or not.
     */
    public static boolean addPatchDetailsToDB(Properties patchDetails){
        boolean isAdded=false;
        try{
            // Both counters must parse as numbers; a missing or non-numeric value throws and the
            // method returns false.
            long maxCount = Long.parseLong(patchDetails.getProperty("DOWNLOAD_LIMIT"));
            long downloadedCount = Long.parseLong(patchDetails.getProperty("DOWNLOADED_COUNT"));
            // For license code R the CX_ counters are used instead, and IS_LICENSED_USER is set on
            // the caller's properties; updateDownloadedPatchCount later reads this flag to choose
            // which remote counter to update.
            if("R".equals(LicenseManager.getLicenseCode())) {
                maxCount = Long.parseLong(patchDetails.getProperty("CX_DOWNLOAD_LIMIT"));
                downloadedCount = Long.parseLong(patchDetails.getProperty("CX_DOWNLOADED_COUNT"));
                patchDetails.setProperty("IS_LICENSED_USER","true");
            }
            // A limit of 0 means no limit; otherwise the count must stay below the limit, so with
            // a limit of 100 a count of 99 proceeds and 100 leaves the table unchanged and returns
            // false.
            if(maxCount == 0 || (downloadedCount < maxCount)) {
                Persistence per=DBHandler.getPersistenceObject();
                
                // At most one stored row is expected per product and build; an existing row is
                // updated, otherwise a new one is created.
                Criteria criteria = new Criteria(new Column("ADSPUMPatchDetails","PRODUCT_ID"),patchDetails.get("PRODUCT_ID"),0);
                criteria = criteria.and(new Column("ADSPUMPatchDetails","BUILD_NO"),patchDetails.getProperty("BUILD_NO"),0);
                DataObject obj = per.get("ADSPUMPatchDetails",criteria);
                Row r;
                if(obj.isEmpty()){
                    r=new Row("ADSPUMPatchDetails");
                }
                else{
                    r=obj.getRow("ADSPUMPatchDetails");
                }
                // PATCH_NO must be a numeric string; parseLong throws otherwise and nothing is
                // stored.
                Long patchNo=Long.parseLong((String)patchDetails.get("PATCH_NO"));
                
                // A new row gets all its columns from the patch properties, with PATCH_URL stored
                // as PATCH_FILE and STATUS_FLAG reset to 0.
                if(obj.isEmpty()){
                    r.set("PRODUCT_ID",MetaDataUtil.convert(String.valueOf(patchDetails.get("PRODUCT_ID")),r.getColumnType("PRODUCT_ID")));
                    r.set("BUILD_NO",MetaDataUtil.convert(String.valueOf(patchDetails.get("BUILD_NO")),r.getColumnType("BUILD_NO")));
                    r.set("PATCH_NO",MetaDataUtil.convert(String.valueOf(patchDetails.get("PATCH_NO")),r.getColumnType("PATCH_NO")));
                    r.set("FIXES",MetaDataUtil.convert(String.valueOf(patchDetails.get("FIXES")),r.getColumnType("FIXES")));
                    r.set("PATCH_FILE",MetaDataUtil.convert(String.valueOf(patchDetails.get("PATCH_URL")),r.getColumnType("PATCH_FILE")));
                    r.set("STATUS_FLAG",MetaDataUtil.convert("0",r.getColumnType("STATUS_FLAG")));
                    obj.addRow(r);
                    isAdded=true;
                }
                else{
                    Long buildPatchNo=(Long)r.get("PATCH_NO");
                    // Only a newer patch overwrites the stored one: stored 4 and incoming 6
                    // updates the row, while incoming 4 leaves its values unchanged but still
                    // returns true.
                    if(patchNo>buildPatchNo){
                        r.set("PATCH_NO",MetaDataUtil.convert(String.valueOf(patchDetails.get("PATCH_NO")),r.getColumnType("PATCH_NO")));
                        r.set("FIXES",MetaDataUtil.convert(String.valueOf(patchDetails.get("FIXES")),r.getColumnType("FIXES")));
                        r.set("PATCH_FILE",MetaDataUtil.convert(String.valueOf(patchDetails.get("PATCH_URL")),r.getColumnType("PATCH_FILE")));
                        r.set("STATUS_FLAG",MetaDataUtil.convert("0",r.getColumnType("STATUS_FLAG")));
                        
                    }
                    obj.updateRow(r);
                    isAdded=true;
                }
                // Writes the added or updated row back through the same persistence object.
                if(isAdded)
                    per.update(obj);
            }
        }
        catch(Exception e){
            logger.log(Level.INFO," ",e);
        }
        return isAdded;
    }
    
    /**
     * Add entry into ADSPUMAudit Table when a patch is successfully downloaded.
     * @param patchDetails - Patch details information to be added to ADSPUMAudit Table
     * @return updated - true or false based on audit updated or not.
     */
    public static boolean updatePatchAudit(Properties patchDetails){
        boolean updated=false;
        try{
            Persistence per=DBHandler.getPersistenceObject();
            
            DataObject dataObject=per.get("ADSPUMAudit",(Criteria)null);
            Row row=null;
            // A fresh DataObject is built so the audit entry is always inserted as a new row and
            // no existing record is changed.
            dataObject=per.constructDataObject();
            row=new Row("ADSPUMAudit");
            row.set("PRODUCT_ID",MetaDataUtil.convert(String.valueOf(patchDetails.get("PRODUCT_ID")),row.getColumnType("PRODUCT_ID")));
            row.set("BUILD_NO",MetaDataUtil.convert(String.valueOf(patchDetails.get("BUILD_NO")),row.getColumnType("BUILD_NO")));
            row.set("PATCH_NO",MetaDataUtil.convert(String.valueOf(patchDetails.get("PATCH_NO")),row.getColumnType("PATCH_NO")));
            row.set("FIXES",MetaDataUtil.convert(String.valueOf(patchDetails.get("FIXES")),row.getColumnType("FIXES")));
            row.set("STATUS",MetaDataUtil.convert("true",row.getColumnType("STATUS")));
            // UPDATED_TIME is the current time in epoch milliseconds, converted to the column's
            // type like the other values.
            row.set("UPDATED_TIME",MetaDataUtil.convert(String.valueOf((new Date()).getTime()),row.getColumnType("UPDATED_TIME")));
            dataObject.addRow(row);
            per.add(dataObject);
            updated=true;
        }
        catch(Exception ex){
            logger.log(Level.INFO," ",ex);
        }
        return updated;
    }

    /**
     * Updates the downloaded count of the specified patch in its creator record.
     * @param patchDetails - Patch details information of the patch to be updated in Creator
     */
    public static void updateDownloadedPatchCount(Properties patchDetails) throws Exception {
        try {
            logger.log(Level.INFO,"Updating downloadcount");
            String productName = CommonUtil.getProductName();
            String buildNumber = (String) patchDetails.get("BUILD_NO");
            // BUILD_NO is placed in the filter without quotes and the product name inside double
            // quotes, so the report rows are matched by this build and product.
            String criteria = "BUILD_NO == " + buildNumber +" && PRODUCT_NAME==\"" + productName+"\"";
            // The flag is absent unless addPatchDetailsToDB set it, and parseBoolean treats a
            // missing value as false.
            boolean isLicensedUser = Boolean.parseBoolean((String) patchDetails.get("IS_LICENSED_USER"));
            JSONObject parameters = new JSONObject();
            // The licensed and unlicensed downloads use separate counters, matching the pair
            // addPatchDetailsToDB compared against the limit.
            if(isLicensedUser)
                parameters.put("CX_DOWNLOADED_COUNT", "-1");
            else
                parameters.put("DOWNLOADED_COUNT", "-1");
            // Sends the chosen field to every report row in Patch_Update_Manager_Report that
            // matches the filter.
            CreatorAPIHandler.updateData("PATCH_UPDATE_MANAGER", "Patch_Update_Manager_Report", parameters, criteria);
        }
        catch (Exception e) {
            // Errors are logged and not rethrown, so callers never see an exception from this
            // method.
            logger.log(Level.INFO," ",e);
            logger.log(Level.INFO, "Error in updateDownloadedPatchCount");
        }
    }
}
