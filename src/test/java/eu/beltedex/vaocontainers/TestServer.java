/*
 * A JUnit rule that starts a MockWebServer before each test, points ApiService.BASE_URL at it and
 * stores a user token in MyAppPrefs, then shuts the server down after the test. Every request
 * passes through one dispatcher, which records it, may hold it at a latch, and then answers it
 * through answer(). answer() serves the orders built by order(...) and merges update bodies into
 * them; other requests get the answer stored under their method and path without the "/api/"
 * prefix. Tests read the traffic with sent(), and the static helpers build list bodies, lay out
 * list rows and poll the main looper.
 */
package eu.beltedex.vaocontainers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.beltedex.vaocontainers.services.ApiService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * A local HTTP server for the app's requests: answers GETs from a map, serves and updates the
 * orders it holds as the real server does, and records every request.
 */
public class TestServer extends ExternalResource {
    /**
     * Today's date in the yyyy-MM-dd form the order timestamps use, computed once when the class
     * loads.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * The step timestamp fields in order; order(...) fills as many of them as it is given and sets
     * the rest to JSON null.
     */
    static final String[] STEPS = {"started_at", "arrived_at", "executed_at", "payed_at", "finished_at"};
    /**
     * Status names indexed by order_status_id; ids 0 to 3 are blank, so only 4 to 7 carry names.
     */
    static final String[] STATUSES = {"", "", "", "", "Pendiente", "En curso", "Finalizado", "Cancelado"};
    final MockWebServer server = new MockWebServer();
    /**
     * Concurrent maps, because the dispatcher reads and changes them on the server's threads while
     * tests write from the test thread.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list, so sent() can stream over it while server threads add requests.
     */
    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * An empty held value matches no request, and the initial latch count of zero makes any await
     * return at once.
     */
    private volatile String held = "";
    private volatile CountDownLatch gate = new CountDownLatch(0);

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Recorded before any hold, so a held request already appears in sent().
                requests.add(request);
                if ((request.getMethod() + " " + request.getPath()).equals(held)) {
                    // Waits at most five seconds and then answers anyway.
                    gate.await(5, TimeUnit.SECONDS);
                }
                try {
                    // substring(5) drops "/api/", so "/api/orders/show/1" becomes "orders/show/1";
                    // the body is cloned so tests can still read the recorded body.
                    return new MockResponse().setBody(answer(request.getMethod(), request.getPath().substring(5), request.getBody().clone().readUtf8()));
                } catch (JSONException e) {
                    // A JSONException, such as an update body that is not JSON, is answered with
                    // status 500.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        // The URL is taken after start(), once the server has its port.
        ApiService.BASE_URL = server.url("/api/").toString();
        // commit() writes synchronously, so the token is stored before the test sends its first
        // request.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit().putString("USER_TOKEN", "user-token").commit();
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String answer(String method, String path, String body) throws JSONException {
        // The last path segment, e.g. "1" from "orders/update/1".
        String id = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("orders/show/")) {
            // The stored order, wrapped in a data list.
            return list(orders.get(id));
        }
        if (path.startsWith("orders/update/")) {
            JSONObject changes = new JSONObject(body), order = orders.get(id);
            for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each key in the update overwrites the order's field of the same name.
                order.put(key, changes.get(key));
            }
            // The status object is rebuilt from the new id, so an update to 6 reloads as
            // Finalizado.
            order.put("status", named(order.getInt("order_status_id"), STATUSES[order.getInt("order_status_id")]));
        }
        // Updates fall through to here too and get success true unless an answer is stored for
        // them.
        return answers.getOrDefault(method + " " + path, "{\"success\":true}");
    }

    /** Answers requests with this method and path, e.g. "GET /api/orders/list", only once released. */
    void hold(String methodAndPath) {
        // The new latch is set before the held path, so a matching request never awaits the old,
        // already open latch.
        gate = new CountDownLatch(1);
        held = methodAndPath;
    }

    /** Lets the held answer through and gives the app time to take it. */
    void release() throws InterruptedException {
        // After opening the latch, 30 rounds of a 10 ms sleep and a looper idle, about 300 ms, let
        // the response be handled.
        gate.countDown();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The requests sent so far with this method and path, e.g. "PUT /api/orders/update/1". */
    List<RecordedRequest> sent(String methodAndPath) {
        // Matches the full path with "/api/", unlike the keys of answers.
        return requests.stream().filter(r -> (r.getMethod() + " " + r.getPath()).equals(methodAndPath)).collect(Collectors.toList());
    }

    /** An order as the server sends it, with steps done from the first timestamp on. */
    JSONObject order(int id, int status, int activity, int payment, String... steps) throws JSONException {
        JSONObject order = new JSONObject()
                .put("id", id).put("order_number", "P-" + id).put("order_reference", "REF-" + id)
                .put("order_status_id", status).put("delivery_at", TODAY + " 09:30:00")
                .put("order_address", "Calle Mayor 12").put("order_zip_code", "28013")
                .put("order_city", "Madrid").put("order_state", "Madrid").put("order_phone", "600111222")
                .put("activity_type_id", activity).put("payment_method_id", payment).put("amount", 150)
                .put("is_payed", 0).put("comments", "Llamar al llegar").put("container_number", "CNT-1")
                .put("activity", named(activity, new String[]{"", "Entrega", "Recogida", "Cambio"}[activity]))
                .put("status", named(status, STATUSES[status]))
                .put("customer", new JSONObject().put("id", 1).put("customer_name", "Obras Norte"))
                .put("vehicle", new JSONObject().put("id", 1).put("plate", "1234-KLM"))
                .put("tow", new JSONObject().put("id", 1).put("plate", "R-5678"))
                .put("container", new JSONObject().put("id", 1).put("description", "Obra").put("volume", "6 m3"))
                .put("payment_method", new JSONObject().put("id", payment).put("description", payment == 1 ? "Efectivo" : "Transferencia bancaria"))
                .put("driver", new JSONObject().put("id", 7).put("name", "Ana").put("surname", "Ruiz"));
        for (int i = 0; i < STEPS.length; i++) {
            // E.g. order(1, 5, 1, 1, T) sets started_at to T and the other four steps to null.
            order.put(STEPS[i], i < steps.length ? steps[i] : JSONObject.NULL);
        }
        // Stored under its id as a string so that show and update paths find it; the same id again
        // replaces the earlier order.
        orders.put(String.valueOf(id), order);
        return order;
    }

    static String list(JSONObject... orders) {
        // Wraps the orders as {"data":[...]}; with no orders the array is empty.
        return "{\"data\":" + new JSONArray(java.util.Arrays.asList(orders)) + "}";
    }

    private static JSONObject named(int id, String name) throws JSONException {
        return new JSONObject().put("id", id).put("name", name);
    }

    /** A row of a list, laid out as the screen would. */
    static View row(RecyclerView list, int position) {
        // Measuring at exactly 480 by 2000 and laying out makes the list bind its rows; without
        // that no view holder exists for the position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper until the condition holds, as responses arrive on it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, then the final assertion turns a timeout
        // into a test failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
