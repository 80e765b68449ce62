/*
 * Exercises PatchUpdateUtil's patch lookup, storage and download counting against a local Creator
 * server seeded once with five patch records. fetch sends a URL to the local server and hands the
 * reply body to parsePUMCreatorList. The tests run in name order and share state.
 * newestPatchFoundAndStored leaves patch 5 stored and the download counts changed, and
 * onlyThisProductAndBuildAndTheDownloadLimit starts from there.
 */
package com.calvodex.ads.fw.onpremise.roboupdate.patchupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvodex.ads.fw.TestHome;
import com.calvodex.ads.fw.api.CreatorAPIHandler;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standins.CreatorServer;

/** Against the Creator stand-in, which lists the patches of the Patch Update Manager. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PatchUpdateUtilTest {
    private static final String PRODUCT = "CalvoDex ADSelfService Plus";
    private static String creator;

    @BeforeClass
    public static void patches() throws Exception {
        // The server listens on a free port, and its URL is set as ads.creator.url, so the records
        // added through CreatorAPIHandler land there.
        creator = "http://localhost:" + TestHome.port(CreatorServer.start(0));
        TestHome.create("ads.creator.url=" + creator);
        // Each row is product, build, patch number, download limit and downloaded count. Patch 9
        // belongs to another product, 7 is on build 6000, 6 has used 1 of its 1 downloads, and 5
        // has used 2 of 10.
        Object[][] patches = {{PRODUCT, 6100, 3, 0, 0}, {PRODUCT, 6100, 5, 10, 2}, {"Other", 6100, 9, 0, 0}, {PRODUCT, 6000, 7, 0, 0}, {PRODUCT, 6100, 6, 1, 1}};
        for (Object[] patch : patches) {
            JSONObject record = new JSONObject().put("PRODUCT_NAME", patch[0]).put("BUILD_NO", "" + patch[1]).put("PATCH_NO", "" + patch[2])
                    .put("DOWNLOAD_LIMIT", "" + patch[3]).put("DOWNLOADED_COUNT", "" + patch[4]).put("CX_DOWNLOAD_LIMIT", "0").put("CX_DOWNLOADED_COUNT", "0")
                    .put("FIXES", "fix " + patch[2]).put("PATCH_URL", "http://dl/" + patch[2]).put("ENABLED_FOR", "ALL");
            CreatorAPIHandler.addData("PATCH_UPDATE_MANAGER", "Patch_Update_Manager", record);
        }
    }

    static List<Properties> fetch(String url) throws Exception {
        // Only the public host in the URL is swapped for the local server; the parser still
        // receives the unchanged URL.
        HttpRequest request = HttpRequest.newBuilder(URI.create(url.replace("https://creator.zoho.com", creator))).build();
        return PatchUpdateUtil.parsePUMCreatorList(url, HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    @Test
    public void newestPatchFoundAndStored() throws Exception {
        List<Properties> found = fetch(PatchUpdateUtil.getPUMParam());
        // Of patches 3, 5 and 6 for this product and build, only 5 comes back, with 6 dropped by
        // the download limit.
        assertEquals(1, found.size());
        Properties patch = found.get(0);
        assertEquals("the download-limited patch 6 is left out by the criteria", "5", patch.get("PATCH_NO"));
        assertTrue(PatchUpdateUtil.addPatchDetailsToDB(patch));
        assertEquals(Long.valueOf(5), PatchUpdateUtil.getPatchNumber());
        assertTrue(PatchUpdateUtil.updatePatchAudit(patch));
        assertEquals(5L, TestHome.value("SELECT PATCH_NO FROM ADSPUMAudit"));
        // Once 5 is stored, the same lookup finds nothing.
        assertTrue(fetch(PatchUpdateUtil.getPUMParam()).isEmpty());

        // Afterwards three records read DOWNLOADED_COUNT -1, while the other product's record
        // still reads 0.
        PatchUpdateUtil.updateDownloadedPatchCount(patch);
        assertEquals(3, CreatorAPIHandler.getAllData("PATCH_UPDATE_MANAGER", "Patch_Update_Manager_Report", "DOWNLOADED_COUNT == -1").length());
        assertEquals("0", CreatorAPIHandler.getAllData("PATCH_UPDATE_MANAGER", "Patch_Update_Manager_Report", "PRODUCT_NAME == \"Other\"")
                .getJSONObject(0).get("DOWNLOADED_COUNT"));
    }

    @Test
    public void onlyThisProductAndBuildAndTheDownloadLimit() throws Exception {
        // The report URL without getPUMParam's criteria lists patch 6 first.
        Properties newest = fetch("https://creator.zoho.com/publishapi/v2/calvodex/patch-update-manager/report/Patch_Update_Manager_Report?privatelink=x").get(0);
        assertEquals("6", newest.get("PATCH_NO"));
        assertEquals("6100", newest.get("BUILD_NO"));
        newest.setProperty("DOWNLOADED_COUNT", "1"); // of 1, before the count was updated
        // A patch whose downloaded count equals its limit (1 of 1) is refused; with limit 0 the
        // same patch is accepted.
        assertFalse("its download limit is reached", PatchUpdateUtil.addPatchDetailsToDB(newest));
        newest.setProperty("DOWNLOAD_LIMIT", "0");
        assertTrue(PatchUpdateUtil.addPatchDetailsToDB(newest));
        assertEquals("a higher patch replaces 5", Long.valueOf(6), PatchUpdateUtil.getPatchNumber());
        // Patch 4 is accepted with true, yet getPatchNumber keeps 6.
        newest.setProperty("PATCH_NO", "4");
        assertTrue(PatchUpdateUtil.addPatchDetailsToDB(newest));
        assertEquals("a lower patch changes nothing", Long.valueOf(6), PatchUpdateUtil.getPatchNumber());
    }
}
