package eu.beltedex.vaocontainers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.beltedex.vaocontainers.services.AuthService;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Holds the last built version line; findAppData returns it even when building a new one
     * fails.
     */
    public String appData;
    /**
     * Created during construction on the activity's thread, so the runnables it posts run there
     * and may touch views.
     */
    final Handler handler = new Handler();
    public Integer currentYear;
    public Context context;
    Button loginBtn;
    LinearLayout toastLayout;
    ImageView toastIcon;
    TextView toastText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // Version number
        TextView versionNumber = findViewById(R.id.versionNumber);
        versionNumber.setText(findAppData());
        // Stored login token
        String login_token = findLoginTokenPreferences();
        TextView loginToken = findViewById(R.id.token);
        loginToken.setText(login_token);
        // Must be assigned before the first checkConnectivity call, which sets this button's
        // clickability and color.
        loginBtn = findViewById(R.id.btnLogin);
        // Check connectivity
        checkConnectivity();
        int TIME = 5000;
        // Re-posts itself after each run, so connectivity is checked every 5000 ms until the
        // activity is destroyed.
        handler.postDelayed(new Runnable() {
            public void run() {
                checkConnectivity();
                handler.postDelayed(this, TIME);
            }
        }, TIME);
    }
    @Override
    protected void onDestroy() {
        // A null argument removes every pending callback and message of this handler, which stops
        // the self-reposting check from running after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    // Get app data
    protected String findAppData(){
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        try {
            PackageInfo myPackageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            // For versionName 1.2 the text ends with "/ v. 1.2"; the year is read fresh on each
            // call.
            appData = "© " + "Contoso" + " " + currentYear.toString() + " / " + "v." + " " + myPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure appData keeps its earlier value, which is null on the first call.
            e.printStackTrace();
        }
        return appData;
    }
    // Get stored login token
    protected String findLoginTokenPreferences() {
        SharedPreferences preferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        return preferences.getString("LOGIN_TOKEN", null);
    }
    // Login
    public void login(View view) {
        // The clicked view's window token is used to hide the keyboard; a null view skips this
        // step.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The toast views are looked up again here because this method and checkConnectivity both
        // write to them, in either order.
        toastLayout = findViewById(R.id.toastLayout);
        toastIcon = findViewById(R.id.toast_icon);
        toastText = findViewById(R.id.toast_text);
        EditText tokenText = this.findViewById(R.id.token);
        String token = tokenText.getText().toString();
        // Only an empty string is rejected; a whitespace-only token is still sent.
        if (token.isEmpty()) {
            // Error token empty
            toastIcon.setImageResource(R.drawable.toast_error_icon);
            toastText.setText(R.string.login_input_helper_text);
            toastLayout.setVisibility(LinearLayout.VISIBLE);
        }
        else {
            // The connecting message stays visible until one of the listeners below replaces it,
            // or the next connected check hides it.
            toastIcon.setImageResource(R.drawable.toast_connecting_icon);
            toastText.setText(R.string.login_sheet_text);
            toastLayout.setVisibility(LinearLayout.VISIBLE);

            AuthService authService = new AuthService(this);
            try {
                JSONObject postData = new JSONObject();
                postData.put("token", token);

                authService.httpPost("auth/login/token", postData, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing or non-boolean success field throws JSONException, which
                            // is handled below.
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                String userToken = response.getString("token");
                                // The driver object is nested under user. For example, name Ana,
                                // surname Lee and id 7 give USER_NAME "Ana Lee" and USER_ID 7.
                                JSONObject userObject = response.getJSONObject("user").getJSONObject("driver");
                                String userName = userObject.getString("name") + " " + userObject.getString("surname");
                                Integer driverId = userObject.getInt("id");

                                SharedPreferences preferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                // The typed token is saved, not the returned one, so onCreate can
                                // prefill it next time; apply writes in the background.
                                editor.putString("LOGIN_TOKEN", token);
                                editor.putString("USER_TOKEN", userToken);
                                editor.putString("USER_NAME", userName);
                                editor.putInt("USER_ID", driverId);
                                editor.apply();
                                Log.d("Name: ", userName);
                                Intent myIntent = new Intent(LoginActivity.this, HomeActivity.class);
                                LoginActivity.this.startActivity(myIntent);
                                handler.removeMessages(0);
                                // Finishing after starting HomeActivity means back navigation does
                                // not return to this screen.
                                finish();
                            } else {
                                // Error token invalid
                                toastIcon.setImageResource(R.drawable.toast_error_icon);
                                toastText.setText(R.string.login_sheet_error_text);
                            }
                        } catch (JSONException e) {
                            // Rethrown unchecked, so a malformed success response is not handled
                            // anywhere in this method.
                            throw new RuntimeException(e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Request failed
                        toastIcon.setImageResource(R.drawable.toast_error_icon);
                        // Network and HTTP errors show the same message as an invalid token.
                        toastText.setText(R.string.login_sheet_error_text);
                    }
                });
            } catch (JSONException e) {
                // If building the request body fails, the error is only printed and no request is
                // sent.
                e.printStackTrace();
            }

        }
    }
    // Check connectivity
    public void checkConnectivity() {
        toastLayout = findViewById(R.id.toastLayout);
        toastIcon = findViewById(R.id.toast_icon);
        toastText = findViewById(R.id.toast_text);
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any non-null active network counts as connected; its actual connection state is not
        // checked.
        boolean isConnected = activeNetwork != null;
        if (isConnected) {
            // Connected
            loginBtn.setClickable(true);
            loginBtn.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.primary));
            // This also hides a login error or connecting message on the next check while the
            // device is connected.
            toastLayout.setVisibility(LinearLayout.INVISIBLE);
        } else {
            // Not connected
            loginBtn.setClickable(false);
            loginBtn.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.grey_200));
            toastIcon.setImageResource(R.drawable.cloud_off);
            toastText.setText(R.string.login_no_internet_text);
            toastLayout.setVisibility(LinearLayout.VISIBLE);
        }
    }
}
