/*
 * Shows one category's items. The title comes from the "name" extra, and the "id" extra goes into
 * a TingRequest that ApiClient runs in the background. On success, the reply's "items" array is
 * reduced to its "title" strings and shown in a plain list. A parse error or a failed request
 * shows a short toast instead.
 */
package com.altatro.ting.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.altatro.common.callback.ResultCallback;
import com.altatro.ting.R;
import com.altatro.ting.api.ApiClient;
import com.altatro.ting.io.request.TingRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One category: its name as the title and the titles of its items from the server.
 * Extras: "id" and "name" (Strings).
 */
public class CategoryActivity extends BaseActivity {
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is the whole content view; no layout file is inflated.
        list = new ListView(this);
        setContentView(list);
        setActionBarTitle(getIntent().getStringExtra("name"));
        // ApiClient.execute calls back on OkHttp's thread, not the main one, so both callbacks
        // post to the UI thread before touching views.
        ApiClient.getInstance().execute(new TingRequest(this, TingRequest.TYPE_CATEGORY,
                getIntent().getStringExtra("id"), new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        final List<String> titles = new ArrayList<String>();
                        try {
                            // A reply without "items" gives an empty list rather than an error,
                            // and an item lacking "title" shows as an empty row.
                            for (JsonNode item : ApiClient.getInstance().objectMapper.readTree(data).path("items")) {
                                titles.add(item.path("title").asText());
                            }
                        } catch (IOException e) {
                            // Unreadable JSON counts as a failed load, so it shows the same toast.
                            onFailure(null, e);
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                list.setAdapter(new ArrayAdapter<String>(CategoryActivity.this,
                                        R.layout.row_tag_item, titles));
                            }
                        });
                    }

                    @Override
                    public void onFailure(Response response, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CategoryActivity.this, R.string.tag_load_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }));
    }
}
