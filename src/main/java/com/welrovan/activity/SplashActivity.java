/*
 * Runs the launcher's start-up chain. Once storage permission is settled, it fetches the config,
 * then the server list, then each server's monitoring data, and writes everything into static
 * AppState fields. It then opens MainActivity or UpdateActivity. Each step starts the next only on
 * success, so the order config, servers, monitoring is fixed and each step reads arrays the one
 * before it filled. Config and monitoring make blocking calls on their own threads, the server
 * list uses an asynchronous enqueue, and toasts are posted back with runOnUiThread.
 */
package com.welrovan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fentatix.game.R;
import com.welrovan.network.NetworkApiClient;
import com.welrovan.network.models.ConfigModel;
import com.welrovan.network.models.DataOnlineModel;
import com.welrovan.network.models.ServersModel;

import app.AppState;

import toast.ToastUtil;

import update.UpdateChecker;

import http.HttpClientBuilder;

import java.util.List;
import java.util.Objects;

import httpconfig.OkHttpClientConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import httpholder.HttpBuilderHolder;

public class SplashActivity extends AppCompatActivity {

    /**
     * Holds the no-storage dialog once it is shown and stays null otherwise.
     */
    public AlertDialog dialog = null;
    /**
     * Assigned in onCreate. Every load method reads it, so none of them may run before onCreate.
     */
    public NetworkApiClient apiClient;

    public void loadConfig() {

        // execute() below blocks until the reply arrives, so the request runs on a new thread
        // rather than the UI thread.
        new Thread() {

            @Override
            public void run() {
                try {


                    Call<ConfigModel> call = apiClient.getConfigService().getConfig();

                    Response<ConfigModel> response = call.execute();

                    ConfigModel result = response.body();

                    if (result == null) {

                        // empty body: request the config again
                        loadConfig();

                        return;

                    }

                    // Sized from the game URL list. The loop below copies the entries one by one,
                    // so a list of 3 gives cacheUrls[0..2].
                    AppState.cacheUrls = new String[result.getUrlGame().size()];
                    AppState.clientUrl = result.getUrlClient();
                    AppState.cacheFullUrl = result.getUrlCacheFull();
                    AppState.extrasUrl = result.getUrlSamp();
                    AppState.launcherUrl = result.getUrlLauncher();
                    AppState.urlDonate = result.getUrlDonate();
                    AppState.firstLinkUrl = result.getUrlGroupVk();
                    AppState.urlForum = result.getUrlForum();
                    AppState.urlWebsite = result.getUrlWebsite();
                    // secondLinkUrl holds the same forum URL as urlForum.
                    AppState.secondLinkUrl = result.getUrlForum();

                    AppState.versionClient = result.getVersionClient();
                    AppState.versionLauncher = result.getVersionLauncher();

                    for (int i = 0; i < AppState.cacheUrls.length; i++)
                        AppState.cacheUrls[i] = result.getUrlGame().get(i);


                    // Reached only after every AppState field above is set, so the server step and
                    // later screens can rely on the config.
                    loadServers();

                } catch (Exception e) {

                    e.printStackTrace();

                    runOnUiThread(()->showLoadError(e));

                    // After a failure the toast is queued and another attempt starts at once on a
                    // new thread, with no delay between attempts.
                    loadConfig();

                }

            }

            private void showLoadError(Exception e) {

                ToastUtil.show(getApplicationContext(),
                        "Ошибка запуска лаунчера, ошибка: " + e.toString(),
                        Toast.LENGTH_LONG
                ).show();

            }

        }.start();

    }

    /**
     * Fetches monitoring for each server in turn on a background thread, then chooses the next
     * screen. It needs the server arrays filled by loadServers.
     */
    public void loadMonitoring() {

        new Thread() {
            @Override
            public void run() {

                try {

                    // Indexes serverHosts and serverPorts by serverIds' length, so loadServers
                    // must keep all three arrays the same size. Each server's monitoring goes to
                    // its own index.
                    AppState.serverName = new String[AppState.serverIds.length];
                    AppState.numPlayers = new Integer[AppState.serverIds.length];
                    AppState.maxPlayers = new Integer[AppState.serverIds.length];
                    AppState.ping = new Integer[AppState.serverIds.length];
                    for (int i = 0; i < AppState.serverIds.length; i++) {

                        Call<DataOnlineModel> call = apiClient.getDataOnlineService()
                                .getNewOnline(
                                        "servers/monitoring",
                                        AppState.serverHosts[i],
                                        AppState.serverPorts[i]);


                        Response<DataOnlineModel> response = call.execute();

                        DataOnlineModel result = response.body();

                        // An offline server gets a fixed name and zero counts, so every index
                        // reached in the four arrays is filled. With 3 servers and the second
                        // offline, index 1 gets that name, 0 players, 0 max and 0 ping.
                        if (result.getOnline()) {

                            AppState.serverName[i] = result.getName();
                            AppState.numPlayers[i] = result.getNumplayers();
                            AppState.maxPlayers[i] = result.getMaxplayers();
                            AppState.ping[i] = result.getPing();

                        } else {
                            AppState.serverName[i] = "Сурова Россия";
                            AppState.numPlayers[i] = 0;
                            AppState.maxPlayers[i] = 0;
                            AppState.ping[i] = 0;
                        }

                    }


                    // The checker's result only sets this flag. It does not affect which screen
                    // opens below.
                    if (new UpdateChecker().check())
                        AppState.updateAvailable = true;
                    else
                        AppState.updateAvailable = false;

                    // A launcher version above 4 opens UpdateActivity with type 1, which it shows
                    // as a launcher update, and the return skips the MainActivity start. For
                    // example, version 5 opens the update screen and version 4 opens MainActivity.
                    if (AppState.versionLauncher > 4) {

                        Intent intent = new Intent(getApplicationContext(), UpdateActivity.class);

                        intent.putExtra("type", 1);

                        runOnUiThread(()->{

                            startActivity(intent);
                            finish();

                        });


                        return;
                    }


                    runOnUiThread(()-> {
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    });

                } catch (Exception e) {
                    // Any exception, including one for a single server, ends the whole loop. The
                    // user stays on this screen with a toast, and this step makes no new attempt.
                    e.printStackTrace();
                    runOnUiThread(() -> ToastUtil.show(getApplicationContext(),
                            "Ошибка запуска лаунчера, ошибка: " + e, Toast.LENGTH_LONG).show());
                }

            }
        }.start();

    }

    /**
     * Sends an asynchronous request. onResponse fills four parallel server arrays and hands off to
     * loadMonitoring, while onFailure only shows a toast and makes no new request.
     */
    public void loadServers() {
        Call<List<ServersModel>> call = apiClient.getServersService().getServers();

        call.enqueue(new Callback<List<ServersModel>>() {
            @Override
            public void onResponse(Call<List<ServersModel>> call, Response<List<ServersModel>> response) {
                try {

                    // A null body starts a new request, as in the config step. Retrofit also
                    // returns a null body for a non-2xx status, so an HTTP error is requested
                    // again too.
                    if (response.body() == null) {

                        loadServers();

                        return;
                    }

                    // All four arrays share one length, so loadMonitoring can read host and port
                    // at the same index i as each id.
                    AppState.serverIds = new Integer[response.body().size()];
                    AppState.serverHosts = new String[response.body().size()];
                    AppState.serverPorts = new Integer[response.body().size()];
                    AppState.serverEnabled = new boolean[response.body().size()];

                    for (int i = 0; i < response.body().size(); i++) {
                        AppState.serverIds[i] = response.body().get(i).getId();
                        AppState.serverHosts[i] = response.body().get(i).getHost();
                        AppState.serverPorts[i] = response.body().get(i).getPort();
                        // The enabled flag is taken from the model's test value.
                        AppState.serverEnabled[i] = response.body().get(i).getTest();


                    }

                    loadMonitoring();

                } catch (Exception e) {

                    e.printStackTrace();

                    // An exception while filling the arrays ends the chain here with a toast, and
                    // monitoring never starts.
                    runOnUiThread(()->showException(e));

                }
            }

            private void showException(Exception e) {

                ToastUtil.show(getApplicationContext(),
                        "Ошибка получения данных, при запуске(Online)(Exception): " + e.toString(),
                        Toast.LENGTH_LONG
                ).show();

            }

            @Override
            public void onFailure(Call<List<ServersModel>> call, Throwable t) {
                runOnUiThread(()-> showFailure(t));
            }

            private void showFailure(Throwable t) {

                ToastUtil.show(getApplicationContext(),
                        "Ошибка получения данных, при запуске(Online)(Failure): " + t.getMessage(),
                        Toast.LENGTH_LONG
                ).show();


            }
        });
    }

    /**
     * Sets up and builds the shared HTTP client configuration. onCreate calls this before it
     * obtains the NetworkApiClient instance.
     */
    public final void initHttpClient(){

        //init HttpClient holder
        HttpBuilderHolder.HttpBuilder httpBuilder = HttpClientBuilder.create(getApplication());
        // 15 second connect and read timeouts
        OkHttpClientConfig.OkHttpClientConfigBuilder okBuilder = new OkHttpClientConfig.OkHttpClientConfigBuilder();
        okBuilder.setConnectTimeout(15000);
        okBuilder.setReadTimeout(15000);

        httpBuilder.setConfig(new OkHttpClientConfig.OkHttpClientHolder(okBuilder));
        httpBuilder.build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initHttpClient();

        apiClient = NetworkApiClient.getInstance(this);

        // From API 23 on, storage access is a runtime permission, so loading waits for
        // onRequestPermissionsResult. Older versions go straight to loadConfig.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            // 200 is the request code that onRequestPermissionsResult matches.
            requestPermissions(permissions, 200);
        } else {

            AppState.storageGranted = true;

            loadConfig();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Loading starts only on a grant for request 200 with a non-empty result. An empty
        // grantResults, given when the request is interrupted, is treated like a denial.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            AppState.storageGranted = true;

            loadConfig();

        } else {


            // If storage was granted before, a later non-granting result changes nothing and no
            // dialog appears.
            if (AppState.storageGranted) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(getLayoutInflater().inflate(R.layout.no_storage, null));

            dialog = builder.create();

            // The transparent window background leaves only the inflated no_storage layout
            // visible. setCancelable(false) then keeps the dialog open against Back and outside
            // taps, so loading never starts from this path.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

            dialog.setCancelable(false);
            dialog.show();

        }
    }

}
