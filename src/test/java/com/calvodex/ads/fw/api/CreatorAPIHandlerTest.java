package com.calvodex.ads.fw.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvodex.ads.fw.TestHome;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standins.CreatorServer;

public class CreatorAPIHandlerTest {

    @Test
    public void addListAndUpdateRecords() throws Exception {
        String creator = "http://localhost:" + TestHome.port(CreatorServer.start(0));
        File home = TestHome.create("ads.creator.url=" + creator);
        for (String name : new String[]{"ann", "bob", "cy"}) {
            // AGE is the name's length: ann 3, bob 3, cy 2.
            JSONObject added = CreatorAPIHandler.addData("PATCH_UPDATE_MANAGER", "People", new JSONObject().put("NAME", name).put("AGE", name.length()));
            assertEquals(200, added.get("RESPONSE_CODE"));
        }
        assertEquals(3, CreatorServer.RECORDS.get("calvodex/patch-update-manager/People").size());
        // Only ann matches: bob is excluded by name and cy is 2.
        JSONArray found = CreatorAPIHandler.getAllData("PATCH_UPDATE_MANAGER", "People_Report", "AGE == 3 && NAME != \"bob\"");
        assertEquals(1, found.length());
        assertEquals("ann", found.getJSONObject(0).get("NAME"));

        CreatorAPIHandler.updateData("PATCH_UPDATE_MANAGER", "People_Report", new JSONObject().put("AGE", 30), "NAME == \"cy\"");
        assertEquals("cy", CreatorAPIHandler.getAllData("PATCH_UPDATE_MANAGER", "People_Report", "AGE > 20").getJSONObject(0).get("NAME"));

        Files.writeString(new File(home, "conf/service.properties").toPath(), "\nads.creator.url=" + creator + "/elsewhere\n", StandardOpenOption.APPEND);
        assertNull("not found", CreatorAPIHandler.getAllData("PATCH_UPDATE_MANAGER", "People_Report", null));
    }
}
