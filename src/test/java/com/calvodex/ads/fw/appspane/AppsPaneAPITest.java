/*
 * Exercises the apps-pane API of a running host whose database holds this product and one other
 * integrated product, Vault. homePage checks the default page, then changes settings, order and
 * promotions and reads the page again; the other tests cover reloads under the single-console
 * param and single-use security tokens. All tests share one host and one in-memory database, so
 * rows and params they add remain for the rest of the class.
 */
package com.calvodex.ads.fw.appspane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.mfw.Starter;
import com.calvodex.ads.fw.TestHome;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** Through the host: this product the parent, one other integrated product. */
public class AppsPaneAPITest {
    private static File home;
    private static String host;

    @BeforeClass
    public static void install() throws Exception {
        home = TestHome.create();
        // Inserted before the host starts; Vault is integrated and in the SECURITY category.
        TestHome.sql("INSERT INTO ADSProducts (PRODUCT_NAME, TAG_NAME, URL, CATEGORY, IS_INTEGRATED) VALUES ('Vault', 'VLT', 'http://vault', 'SECURITY', TRUE)");
        host = "http://localhost:" + TestHome.port(Starter.start(0));
    }

    static JSONObject page(String query) throws Exception {
        // Each page response carries its data under attributes, beside a forward name.
        return new JSONObject(TestHome.call(host + "/AppsPaneAPI" + query, null)).getJSONObject("attributes");
    }

    static String names(JSONArray products) {
        StringBuilder names = new StringBuilder();
        // Joins names with a trailing ';', e.g. "A;B;", so order is compared as well.
        products.forEach(p -> names.append(((JSONObject) p).getString("PRODUCT_NAME")).append(';'));
        return names.toString();
    }

    @Test
    public void homePage() throws Exception {
        JSONObject body = new JSONObject(TestHome.call(host + "/AppsPaneAPI", null));
        assertEquals("homePage", body.get("forward"));
        JSONObject page = body.getJSONObject("attributes");
        JSONObject self = page.getJSONArray("TOP_PANE_PRODUCTS").getJSONObject(0);
        // The current product comes first, pointing at this host's home URL.
        assertEquals(host + "/home", self.get("URL"));
        assertEquals(true, self.get("IS_INTEGRATED"));
        assertEquals("CalvoDex ADSelfService Plus;Vault;", names(page.getJSONArray("TOP_PANE_PRODUCTS")));
        assertEquals(host + "/home", page.get("DEFAULT_PRODUCT_URL"));
        assertEquals("home", page.get("HOME_URL"));
        assertEquals("CalvoDex ADSelfService Plus", page.get("PARENT_APP"));
        assertEquals("ADSelfService", page.get("PARENT_TAG_NAME"));
        assertTrue(new JSONObject("{\"SILENT_LOAD_APPS\":\"false\",\"HARDWARECONCURRENCY_LIMIT\":\"0\",\"loadInIE\":\"true\"}").similar(page.get("silentLoadParams")));
        assertEquals(false, page.get("IS_APPSPANE_REORDER_ENABLED"));
        // With no promotions and no non-integrated product the page has no jump-to section.
        assertFalse("no promotions, no jump-to", page.has("JUMPTO_PRODUCTS"));

        // Appended lines override the copied ones and take effect on the next page load without a
        // restart.
        Files.writeString(new File(home, "conf/service.properties").toPath(), "\nads.appspane.silent_load_apps=true\n"
                + "ads.appspane.priority_load_child_products=Vault\nads.appspane.hardwareconcurrency_limit=4\n", StandardOpenOption.APPEND);
        // '+' is a form-encoded space; the saved order puts Vault first and turns reordering on.
        TestHome.call(host + "/AppsPaneAPI/updateAppsPanePriority", "PRODUCTS=Vault,CalvoDex+ADSelfService+Plus");
        // Vault is promoted though installed; Mail is promoted, not installed, and is the one
        // flagged TRUE.
        TestHome.sql("INSERT INTO ADSPromotionalProducts VALUES ('Vault', 'SECURITY', 'http://promo/vault', FALSE), ('Mail', 'MAIL', 'http://promo/mail', TRUE)");
        page = page("");
        assertEquals("Vault;CalvoDex ADSelfService Plus;", names(page.getJSONArray("TOP_PANE_PRODUCTS")));
        assertEquals(true, page.get("IS_APPSPANE_REORDER_ENABLED"));
        assertTrue(new JSONObject("{\"PRIORITY_LOAD_APPS\":\"Vault\",\"SILENT_LOAD_APPS\":\"true\",\"HARDWARECONCURRENCY_LIMIT\":\"4\",\"loadInIE\":\"true\"}")
                .similar(page.get("silentLoadParams")));
        JSONObject jumpTo = page.getJSONObject("JUMPTO_PRODUCTS");
        // Installed Vault appears once: the promotion with the same name is dropped.
        assertEquals("Vault;", names(jumpTo.getJSONArray("SECURITY")));
        assertEquals("not installed", "Mail;", names(jumpTo.getJSONArray("MAIL")));
        // The bottom pane shows the flagged promotions while it has nothing else.
        assertEquals("the bottom pane is empty", "Mail;", names(jumpTo.getJSONArray("JUMPTO_BOTTOM_PANE_PRODUCTS")));

        TestHome.sql("INSERT INTO ADSProducts (PRODUCT_NAME, TAG_NAME, IS_INTEGRATED) VALUES ('Audit', 'AUD', FALSE)");
        jumpTo = page("").getJSONObject("JUMPTO_PRODUCTS");
        // An installed non-integrated product takes the bottom pane in place of the promotions.
        assertEquals("Audit;", names(jumpTo.getJSONArray("JUMPTO_BOTTOM_PANE_PRODUCTS")));
    }

    @Test
    public void reloadOnlyWithSingleConsole() throws Exception {
        // Without single console a reload request gets an empty body.
        assertEquals("", TestHome.call(host + "/AppsPaneAPI?RELOAD=true", null));
        // The param stays set in the shared database for the rest of the class.
        TestHome.params("ENABLE_SINGLE_CONSOLE", "true");
        JSONObject body = new JSONObject(TestHome.call(host + "/AppsPaneAPI?RELOAD=true", null));
        assertEquals("appsPane", body.get("forward"));
        assertEquals("true", body.getJSONObject("attributes").get("AppsPaneReload"));
    }

    @Test
    public void securityTokenValidatesOnce() throws Exception {
        // The token arrives URL-encoded, so it is decoded here and encoded again as a form value.
        String token = URLDecoder.decode(TestHome.call(host + "/AppsPaneAPI/getSecurityToken", null), StandardCharsets.UTF_8);
        String validate = host + "/AppsPaneAPI/securityTokenValidator";
        String form = "ADS_SECURITY_TOKEN=" + URLEncoder.encode(token, StandardCharsets.UTF_8);
        assertEquals("success", TestHome.call(validate, form));
        // A token validates only once; a second use and an unknown token both fail.
        assertEquals("failed", TestHome.call(validate, form));
        assertEquals("failed", TestHome.call(validate, "ADS_SECURITY_TOKEN=unknown"));
        assertTrue(token.length() > 20);
    }
}
