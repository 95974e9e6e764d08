/*
 * Tests the app's API client and Cart over real HTTP against an ApiServer on the loopback address.
 * Before each test the server starts on a free port with the bundled data file, the shared
 * AppClass.api is pointed at it, the network country is set to ua and a fresh cart is built; after
 * each test the server stops. The checks cover each route's answers and the null or empty results
 * for bad credentials, unknown ids and a stopped server. They also cover cart editing and round
 * trips, per-item prices, and the cart's list rows and dialogs.
 */
package com.peldarex.pharm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldarex.pharm.Cart.Cart;
import com.peldarex.pharm.Cart.CartAdapter;

import apiserver.ApiServer;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The API client and the cart against the replacement server in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class CartApiTest {

    private ApiServer server;
    private Cart cart;

    @Before
    public void startServer() throws Exception {
        // Port 0 has the system pick a free port, which getPort() then reports.
        server = new ApiServer(0, Path.of("stubs/server/apiserver/api-data.txt"));
        // AppClass.api is shared, so its base URL is reset to this test's port each time.
        AppClass.api._baseUrl = "http://localhost:" + server.getPort() + "/pharm/v1/";
        setCountry("ua");
        // The cart is built after the country is set, because a cart's region follows that
        // country.
        cart = new Cart(AppClass.api);
    }

    // The device's network country: a cart's region and the info asked for.
    private void setCountry(String iso) {
        shadowOf((TelephonyManager) AppClass.context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void apiGivesRegionsPriceInfoAndReportsNotFound() {
        assertEquals(Arrays.asList("ua", "pl"), AppClass.api.getRegions());
        // 1126 is Ibuprofen's id, as the order test shows, and the server prices it at 45 in ua.
        assertEquals("45", AppClass.api.getPrice("ua", 1126));
        // The client joins the info lines with no separator between them.
        assertEquals("Orders are delivered within two days.Pay the courier in cash or by card.", AppClass.api.getInfo());

        AppClass.api.postNotFoundDrug("Ibuprofan");
        // The server records each reported name, so the report can be checked here.
        assertEquals(Arrays.asList("Ibuprofan"), server.notFound);
    }

    @Test
    public void orderCarriesTheCartsDrugsAndIsTotalled() {
        cart.pushItem("Ibuprofen", 2);
        cart.pushItem("Paracetamol", 1);
        cart.sendOrder("Ann", "Kyiv, 1 Main St", "0991234567");

        // The order's drugs field lists id-count pairs in the order the items were pushed.
        assertEquals("1126-2,1001-1", server.orders.get(0).get("drugs"));
        assertEquals("Ann", server.orders.get(0).get("name"));

        List<NameValuePair> drugs = Arrays.<NameValuePair>asList(new BasicNameValuePair("1030", "3"));
        // A direct second order: three of drug 1030 total 54 in ua, at 18 each.
        assertEquals("[order 2, total 54]", AppClass.api.postOrder("ua", "Bo", "Lviv", "0", "", drugs));
    }

    @Test
    public void wrongPasswordUnknownDrugOrNoServerGiveNothing() {
        // A client with a wrong password is refused with a 401, which gives an empty region list
        // and no price.
        API stranger = new API(AppClass.context);
        stranger._baseUrl = AppClass.api._baseUrl;
        stranger._authData = "android:wrong";
        assertTrue(stranger.getRegions().isEmpty());
        assertNull(stranger.getPrice("ua", 1126));

        // An unknown id, or a drug with no price in the given region, gives null.
        assertNull(AppClass.api.getPrice("ua", 9999));
        assertNull(AppClass.api.getPrice("pl", 1207));

        // With the server gone, regions come back null instead of empty, unlike the 401 case.
        server.stop();
        assertNull(AppClass.api.getRegions());
        assertNull(AppClass.api.getPrice("ua", 1126));
    }

    @Test
    public void cartPushesUpdatesDropsAndRoundTrips() {
        assertTrue(AppClass.cart.getItems().isEmpty());
        cart.pushItem("Ibuprofen", 2);
        cart.pushItem("Paracetamol", 1);
        cart.pushItem("Ibuprofen", 4);
        // Pushing a name already in the cart replaces its count (4, not 6) and keeps its place.
        assertEquals("[1126=4, 1001=1]", cart.toString());

        // A negative count leaves the item at 1, and dropping a name not in the cart changes
        // nothing.
        cart.setItemCount("Paracetamol", -3);
        cart.dropItem("Ibuprofen");
        cart.dropItem("Aspirin");
        assertEquals("[1001=1]", cart.toString());

        Cart copy = new Cart(AppClass.api);
        // loadFromString reads back the toString form and restores each item's name from its id.
        copy.loadFromString("[1126=4, 1001=1]");
        assertEquals("[1126=4, 1001=1]", copy.toString());
        assertEquals("Ibuprofen", copy.getItems().get(0).getName());

        // An empty cart's string loads as an empty cart.
        copy.loadFromString(new Cart(AppClass.api).toString());
        assertTrue(copy.getItems().isEmpty());
    }

    @Test
    public void pricesAreLoadedForEachItemsOwnId() {
        cart.pushItem("Aspirin", 1);
        cart.pushItem("Ibuprofen", 1);
        cart.pushItem("Loratadine", 1);
        // Each item gets the price of its own id: 18, 45 and 71.
        cart.loadPrices();
        assertEquals("18", cart.getItems().get(0).getPrice());
        assertEquals("45", cart.getItems().get(1).getPrice());
        assertEquals("71", cart.getItems().get(2).getPrice());

        setCountry("pl");
        Cart poland = new Cart(AppClass.api);
        poland.pushItem("Amoxicillin", 1);
        poland.pushItem("Aspirin", 1);
        // In pl, Amoxicillin has no price and shows as a dash, while Aspirin costs 9.
        poland.loadPrice("Amoxicillin");
        poland.loadPrice("Aspirin");
        assertEquals("-", poland.getItems().get(0).getPrice());
        assertEquals("9", poland.getItems().get(1).getPrice());
    }

    @Test
    public void cartRowsShowCountAndPriceAndZeroDeletesTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        cart.pushItem("Aspirin", 2);
        cart.pushItem("Ibuprofen", 1);
        CartAdapter adapter = new CartAdapter(activity, cart);
        list.setAdapter(adapter);
        layout(list);

        View row = list.getChildAt(0);
        assertEquals("Aspirin", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.itemCount)).getText().toString());
        // Until its price loads, a row shows a progress view and hides the price.
        assertEquals(View.VISIBLE, row.findViewById(R.id.priceLoadProgress).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.price).getVisibility());

        cart.loadPrices();
        // Rows are rebound and laid out again so they show the loaded price.
        adapter.notifyDataSetChanged();
        layout(list);
        row = list.getChildAt(0);
        assertEquals("18", ((TextView) row.findViewById(R.id.price)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.priceLoadProgress).getVisibility());

        answerCount(row, "5");
        assertEquals(5, cart.getItems().get(0).getCount());
        assertEquals("5", ((TextView) row.findViewById(R.id.itemCount)).getText().toString());
        // An empty answer leaves the count at 5.
        answerCount(row, "");
        assertEquals(5, cart.getItems().get(0).getCount());

        // Answering 0 asks whether to delete the row; confirming leaves one row, Ibuprofen.
        answerCount(row, "0");
        AlertDialog delete = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delItemMessage), shadowOf(delete).getTitle().toString());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout(list);
        assertEquals(1, list.getCount());
        assertEquals("Ibuprofen", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    // Taps the row's count, types the answer and confirms it.
    private void answerCount(View row, String count) {
        row.findViewById(R.id.itemCount).performClick();
        // The count dialog's view is its EditText, which is reached through the dialog's shadow.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(count);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the confirm button posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void layout(ListView list) {
        // Asks for a layout and runs it on the main looper, so the list creates its row views.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
