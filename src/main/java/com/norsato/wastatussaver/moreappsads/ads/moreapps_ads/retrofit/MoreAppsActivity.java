/*
 * Fills a list with promoted apps fetched as JSON from a server whose base URL is a string
 * resource. onCreate wires the list's tap handler and the Exit button first, then starts an
 * asynchronous Retrofit call whose callbacks run on the main thread. On success the apps field and
 * the adapter's names are appended in the same order, so a tapped row index picks the matching app
 * for its store link. A missing body or app list is routed to onFailure, which shows a message in
 * place of the list.
 */
package com.norsato.wastatussaver.moreappsads.ads.moreapps_ads.retrofit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norsato.wastatussaver.R;
import com.norsato.wastatussaver.moreappsads.ads.moreapps_ads.models.App;
import com.norsato.wastatussaver.moreappsads.ads.moreapps_ads.models.customMainModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Lists the promoted apps that the more-apps server names; a tap opens an app's store page and
 * Exit leaves the app.
 */
public class MoreAppsActivity extends AppCompatActivity {

    /**
     * Retrofit builds the client from this interface; the relative path is resolved against the
     * base URL.
     */
    interface MoreAppsApi {
        @GET("apps.json")
        Call<customMainModel> getApps();
    }

    /**
     * Written only in onResponse; it shares its positions with the adapter's rows.
     */
    private final List<App> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        TextView message = findViewById(R.id.moreAppsMessage);
        ListView list = findViewById(R.id.moreAppsList);
        ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(names);
        list.setOnItemClickListener((parent, view, position, id) -> {
            try {
                // position indexes apps directly, which holds because one name is added per app in
                // the same order.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + apps.get(position).getAppPackage())));
            } catch (ActivityNotFoundException e) {
                // no app can open the store link
            }
        });
        // finishAffinity finishes this activity and those below it in the same task.
        findViewById(R.id.btnExit).setOnClickListener(v -> finishAffinity());

        // The callback executor posts onResponse and onFailure onto the main thread, so they may
        // touch views directly.
        new Retrofit.Builder()
                .baseUrl(getString(R.string.more_apps_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(this::runOnUiThread)
                .build()
                .create(MoreAppsApi.class)
                .getApps()
                .enqueue(new Callback<customMainModel>() {
                    @Override
                    public void onResponse(Call<customMainModel> call, Response<customMainModel> response) {
                        // Retrofit gives a null body for an unsuccessful response, so an error
                        // status shows the same message as a network failure.
                        if (response.body() == null || response.body().getApps() == null) {
                            onFailure(call, new IllegalStateException("HTTP " + response.code()));
                            return;
                        }
                        // With three apps in the body, three names are added and row 2 opens the
                        // store page of apps.get(2).
                        apps.addAll(response.body().getApps());
                        for (App app : apps) {
                            names.add(app.getAppName());
                        }
                    }

                    @Override
                    public void onFailure(Call<customMainModel> call, Throwable t) {
                        message.setText(R.string.apps_not_loaded);
                    }
                });
    }
}
