/*
 * Lifecycle hooks that the service module calls to bring the product up and down. create sets the
 * scheduler status and the reverse proxy line length. start runs a synchronous chain: secret
 * regeneration on cold start, downtime notice to the parent, DB sync subscription and
 * synchronisation, then HA restore. It then hands slower work to a background thread running
 * asynchronousServiceOperations and sets up clustering. stop raises the downtime alarm, pushes
 * pending connection changes, shuts down integrated products and prepares RoboUpdate files.
 * Several product params act as one-shot flags that are read, acted on, then removed or reset to
 * "false".
 */
package com.calvodex.ads.fw.service;

import com.adventnet.mfw.message.Messenger;
import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.db.backup.AutoBackupHandler;
import com.calvodex.ads.fw.db.changedb.ChangeDBServer;
import com.calvodex.ads.fw.dbsync.DBSyncFilter;
import com.calvodex.ads.fw.dbsync.DBSyncListener;
import com.calvodex.ads.fw.dbsync.DBSyncLogHandler;
import com.calvodex.ads.fw.dbsync.DBSyncModulesContainer;
import com.calvodex.ads.fw.dbsync.DBSynchronizer;
import com.calvodex.ads.fw.dbsync.Publisher;
import com.calvodex.ads.fw.ha.HAHandler;
import com.calvodex.ads.fw.incident.imworkflow.IMUtil;
import com.calvodex.ads.fw.instanotification.InstaNotificationUtil;
import com.calvodex.ads.fw.onpremise.alarm.DownTimeAlarm;
import com.calvodex.ads.fw.onpremise.alarm.ServerUpTimeAlarm;
import com.calvodex.ads.fw.onpremise.loadbalancing.ClusterHandler;
import com.calvodex.ads.fw.onpremise.loadbalancing.ClusterUtil;
import com.calvodex.ads.fw.productsettings.ConnectionHandler;
import com.calvodex.ads.fw.reverseproxy.ReverseProxyHandler;
import com.calvodex.ads.fw.roboupdate.CentralizedRoboUpdateUtil;
import com.calvodex.ads.fw.roboupdate.RoboUpdateFileUtil;
import com.calvodex.ads.fw.security.SecretHandler;
import com.calvodex.ads.fw.service.util.ProductUniqueSeqGenerator;
import com.calvodex.ads.fw.ssl.SSLHandler;
import com.calvodex.ads.fw.util.ADSObjectBuilder;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.fw.util.IntegrationUtil;
import com.calvodex.ads.fw.util.ProductDataProvider;
import com.calvodex.ads.fw.util.jumpto.JumpToHandler;
import com.calvodex.ads.startup.actions.SingleShutDown;
import com.calvodex.ads.startup.actions.SingleStartUp;
import com.calvodex.ads.startup.util.StartupUtil;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADSFService implements Service {

    private static Logger out = Logger.getLogger("ADSLogger"); //No I18N
    
    /**
     * This method is called by the Service module after instantiating the service class.
     * @param dataObject DataObject containing the service data
     */
    public void create(DataObject dataObject) {
	ClusterUtil.setSchedulerStatus();
	ReverseProxyHandler.setReverseProxyMaxLineLength();
    }

    /**
     * This method is called by the Service module when the service is started.
     * It runs the asynchronous service operations in a separate thread.
     */
    public void start() throws Exception {
        // Any exception ends the chain at that step and is only logged, so start never throws and
        // later steps, including the background thread, are skipped.
        try {
	    	ProductDataProvider dataProvider = ADSObjectBuilder.getInstance().getProductDataProviderImpl();
	    	// Keys are regenerated only when both hold: a cold start and
	    	// IS_REGENERATE_ADSSECRETKEYS_ENABLED set to true.
	    	if (dataProvider.isColdStart()) {
	    		if (isRegenerateADSSecretKeysEnabled()) {
	    			dataProvider.regenerateADSSecretKeys();	
	    		}
	    	}
	    	DownTimeAlarm.storeConfig();
	    	if (!CommonUtil.isParentProduct() && CommonUtil.isProductIntegrated()) {
	    		// A child product that is integrated tells its parent it is back up (false); stop
	    		// sends true for the same call.
	    		DownTimeAlarm.notifyDowntime(CommonUtil.getParentAppName(), false);
	    	}
	    	IntegrationUtil.restoreProductIntegration();
	    	ProductUniqueSeqGenerator.rePopulateProductSeqNumber();
	    	CommonUtil.storeProductDetails(true);
	    	// The listener is registered before the synchronisation calls below run.
	    	Messenger.subscribe("PersistenceTopic",new DBSyncListener(),true,new DBSyncFilter());
			DBSyncLogHandler.initializeFilePath();
	    	DBSynchronizer synchronizer = new DBSynchronizer();
	    	// After an upgrade, PPM files are cleaned and synchronize(true) is used instead of the
	    	// plain call.
	    	if(CommonUtil.isProductUpgraded(true)) {
			    RoboUpdateFileUtil.cleanUpPPMFiles();
	    		synchronizer.synchronize(true);
	    	}
	    	else {
	    		synchronizer.synchronize();
	    	}
	    	RoboUpdateFileUtil.movePatchStatusFromFile();
	    	RoboUpdateFileUtil.moveRUMAuditFromFile();
	    	ChangeDBServer.removeReInitializeFile(false);
	    	HAHandler.restoreHASetup();
	        if(dataProvider.isColdStart())
	        {
	        	out.log(Level.INFO, "Cold Start Verification");
	        	InstaNotificationUtil.setNotficationScheduleState();
	        }
	        
	        String isInternetDenied = CommonUtil.getProductParamValue("DENY_INTERNET_ACCESS");
	        // System.setProperty throws on a null value, so a missing param becomes "false".
	        isInternetDenied = isInternetDenied == null ? "false" : isInternetDenied;
	        System.setProperty("DENY_INTERNET_ACCESS", isInternetDenied);
            // The thread runs concurrently with the remaining steps of start, so no order holds
            // between its work and the incident workflow stop or clustering setup.
            Thread serviceThread = new Thread(new Runnable() {
                public void run() {
                	asynchronousServiceOperations();
                }
            });
            serviceThread.start();
            IMUtil.stopIncidentWorkflows(); 
            if(ClusterUtil.isClusteringEnabled()){
                ClusterHandler.startClustering();
            }
            else if(ClusterUtil.isFirstRestartAfterClusterRemoval()){
                DBSynchronizer.syncWithSubscribers();
                ClusterUtil.setFirstRestartAfterClusterRemoval("false");
            }
        } 
        catch(Exception ex) {
            out.log(Level.INFO, " ", ex); //NO OUTPUTLOGGING NO I18N
        }
    }
    
    /**
     * This method is called by the Service module when the service is stopped.
     */
    public void stop() {
    	
    	StartupUtil.setProductDetails("PRODUCT_STATUS", "STOPPED");
    	boolean isRoboUpdateRunning=Boolean.parseBoolean(System.getProperty("isRoboUpdateRunning"));
    	boolean isRUPatchDownloaded=Boolean.parseBoolean(System.getProperty("isRUPatchDownloaded"));
    	// The product param overrides the system property and is then removed, so it applies to
    	// one stop only. Example: property unset gives false, param "true" gives skip, and the
    	// next stop falls back to the property.
    	boolean skipDownTimeAlarm = Boolean.parseBoolean(System.getProperty("skipDownTimeAlarm", "false"));
    	if (CommonUtil.getProductParamValue("SKIP_DOWNTIME_ALARM") !=null) {
    		skipDownTimeAlarm = Boolean.parseBoolean(CommonUtil.getProductParamValue("SKIP_DOWNTIME_ALARM"));
    		CommonUtil.removeProductParam(CommonUtil.getProductId(), "SKIP_DOWNTIME_ALARM");
    	}
    	if(!skipDownTimeAlarm){
    		// The mail is also suppressed while RoboUpdate is running.
    		if(!isRoboUpdateRunning){
    			out.log(Level.INFO, "Downtime Alarm Raised from Framework");
    			DownTimeAlarm.triggerMail();
    		}
    	}
    	if (!CommonUtil.isParentProduct() && CommonUtil.isProductIntegrated()) {
    		DownTimeAlarm.notifyDowntime(CommonUtil.getParentAppName(), true);
    	}
    	String singleShutdown = CommonUtil.getProductParamValue("ENABLE_SINGLE_SHUTDOWN");
	    boolean skipSingleShutdown = Boolean.parseBoolean(System.getProperty("skipSingleShutdown", "false"));
	    if(System.getProperty("isRoboUpdateRunning") !=null){
	    	isRoboUpdateRunning = System.getProperty("isRoboUpdateRunning").equalsIgnoreCase("true");
	    }
	    // Runs before products are shut down below.
	    notifyConnectionSettings();
	    // Integrated products are stopped only when single shutdown is enabled, RoboUpdate is not
	    // running, HA is off for this product and the skipSingleShutdown property is not true.
	    if ("true".equalsIgnoreCase(singleShutdown) && !isRoboUpdateRunning && !HAHandler.isHAEnabled(CommonUtil.getProductName()) && !skipSingleShutdown) {
	    	JSONArray productList = JumpToHandler.getProductAttribute(true, "TAG_NAME", true);
	    	JSONArray productDetails = JumpToHandler.getProductsGUID(productList);
	    	if(productDetails != null && productDetails.length() > 0) {
	    		SingleShutDown.stopIntegratedProducts(productDetails.toString());
	    	}
	    }
    	// Either flag is enough to save the files RoboUpdate needs.
    	if(isRoboUpdateRunning || isRUPatchDownloaded){
    		out.log(Level.INFO,"Downtime : Going to save mail settings in file for RoboUpdate");   	
    		RoboUpdateFileUtil.prepareFilesForUpdate();
    	}    	
    	if(ClusterUtil.isClusteringEnabled()){
            ClusterHandler.stopClustering();
        }
    }

    /**
     * This method is called by the Service module when the service instance is destroyed.
     */
    public void destroy() { 
    	
    }
    
    public void asynchronousServiceOperations()
    {
        try
        {
    		// Runs at every startup; if the file is absent, delete simply returns false.
    		deleteChangeDBProps();
    		Boolean skipServerupAlarm = false;
    		// Same one-shot pattern as SKIP_DOWNTIME_ALARM in stop: the param decides once and is
    		// removed.
    		if (CommonUtil.getProductParamValue("SKIP_SERVER_UP_ALARM") !=null) {
    			skipServerupAlarm = Boolean.parseBoolean(CommonUtil.getProductParamValue("SKIP_SERVER_UP_ALARM"));
    			CommonUtil.removeProductParam(CommonUtil.getProductId(), "SKIP_SERVER_UP_ALARM");
        	}
    		
    		if(!skipServerupAlarm) {
    			 ServerUpTimeAlarm.triggerMail();
    		}
            if(CommonUtil.isParentProduct())
            {
            	CentralizedRoboUpdateUtil.changeStatusToAbort();
            }
            new AutoBackupHandler(); 
            AutoBackupHandler.removeFailedBackup();
            String singleStartup = CommonUtil.getProductParamValue("ENABLE_SINGLE_STARTUP");
            // Integrated products are started only from the HA master server.
            if ("true".equalsIgnoreCase(singleStartup) && HAHandler.isMasterServer()) {
            	JSONArray productList = JumpToHandler.getProductAttributes(true, Arrays.asList("TAG_NAME",
                        "SHOW_SPLASHSCREEN"));
            	JSONArray productDetails = JumpToHandler.getProductsGUID(productList);
            	if(productDetails != null && productDetails.length() > 0) {
            		SingleStartUp.startIntegratedProducts(productDetails.toString());
            	}
            }
            SecretHandler.removeADSSecretKeysNonUVHValues();
            // Runs last in the background thread, after secrets cleanup.
            notifyConnectionSettingsOnStartup();
            
        } 
        catch(Exception e) 
        {
            out.log(Level.INFO, "Exception in ADSServiceThread  : ", e); //No I18n
        }
    }
    
    /**
     * Publishes this product's ports and protocols to child products only on a parent product with
     * both ENABLE_NOTIFY_CONNECTION_CHANGE and NOTIFY_CONNECTION_CHANGE_ON_STARTUP true.
     */
    private void notifyConnectionSettingsOnStartup() {
		try {
			if (CommonUtil.isParentProduct()
					&& "true".equalsIgnoreCase(CommonUtil.getProductParamValue("ENABLE_NOTIFY_CONNECTION_CHANGE"))) {
				String notifyOnStartup = CommonUtil.getProductParamValue("NOTIFY_CONNECTION_CHANGE_ON_STARTUP");
				if ("true".equalsIgnoreCase(notifyOnStartup)) {
					try {
						out.log(Level.INFO, "Publishing parent port/protocol changes to child products"); // No I18N
						Publisher publisher = DBSyncModulesContainer.getPublisher();
						JSONObject connectionDetails = SSLHandler.getConnectionDetails();
						String productName = CommonUtil.getProductName();
						// One ProductSync row is built holding the product name, the HTTPS and
						// HTTP ports from SSLHandler, and the two protocol names, then queued as
						// an event.
						publisher.createRow("ProductSync", 2); //No i18N
						publisher.addColumn("ProductId", productName, productName); //No i18N
						publisher.addColumn("Port", connectionDetails.optString("HTTPS_PORT"), connectionDetails.optString("HTTP_PORT")); //No i18N
						publisher.addColumn("Protocol", "HTTPS", "http"); //No i18N
						publisher.addRowtoEvent();
						JSONObject toBePublishedEvent = publisher != null ? publisher.getEventToPublish() : null;
						DBSyncLogHandler.addEvent(toBePublishedEvent);
						// The flag is reset only after the event is logged; a failure before this
						// line leaves it true, so the next startup tries again.
						CommonUtil.setProductParamValue(CommonUtil.getProductId().toString(), "NOTIFY_CONNECTION_CHANGE_ON_STARTUP", "false"); // No I18N
						DBSynchronizer.syncWithSubscribers();	
					} catch (Exception e) {
						out.log(Level.INFO, "Error occurred while publishing parent port/protocol changes to child products", e); // No I18N
					}
				}
			}
		} catch (Exception e) {
			out.log(Level.INFO, "", e.getMessage());
		}
    }
    
    /**
     * Called from stop. The value must be exactly "true" here (case-sensitive, unlike the other
     * flag checks). It is reset after ConnectionHandler succeeds; if that throws, the flag stays
     * true.
     */
    private void notifyConnectionSettings() {
        try {
            String notifyConnectionChange = CommonUtil.getProductParamValue("NOTIFY_CONNECTION_CHANGE");
            if(notifyConnectionChange != null && notifyConnectionChange.equals("true")) {
                ConnectionHandler.notifyConnectionSettings();
                CommonUtil.setProductParamValue(CommonUtil.getProductId().toString(), "NOTIFY_CONNECTION_CHANGE", "false");
            }
        } catch (Exception e) {
            out.log(Level.INFO, "Exception in ADSService:updateSessionExpiry:" + e.getMessage());
        }
    }
    
    private void deleteChangeDBProps() {
    	try
    	{
    		String serverHome = System.getProperty("server.home");
    		String fileName = serverHome + File.separator + "bin" + File.separator + "ChangeDB.properties";
    		File file = new File(fileName);
    		file.delete();
    	}
    	catch(Exception e)
    	{
    		out.log(Level.INFO, "Error in deleteChangeDBProps", e.getMessage());
    	}
    }

	private boolean isRegenerateADSSecretKeysEnabled() {
		// A missing param reads as "false"; parseBoolean yields true only for "true" in any letter
		// case.
		String isEnabled = CommonUtil.getProductParamValue("IS_REGENERATE_ADSSECRETKEYS_ENABLED", "false");
		return Boolean.parseBoolean(isEnabled);
	}
}
