/*
 * Posts a SendReciveData2 as JSON to a server path and returns the reply parsed into the same
 * type. The constructor reads the base address from the "LoginStore" preferences under the key
 * "ServerAdress", with a built-in default. OkHttpCall runs the request in an AsyncTask and then
 * blocks until that task finishes. The last parsed reply is also kept in the data field, which
 * each call resets first.
 */
package Handlers;

import Models.SendReciveData2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpHandler_2 {
    ProgressDialog progressDialog;
    public static final String PREFS_NAME = "LoginStore";
    public String serverAddress = "";
    SendReciveData2 data = null;
    Context context;

    public OkHttpHandler_2(Context context){
        this.context = context;
        SharedPreferences store = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE );
        // Requests go to this prefix plus the relative url, joined with no separator, so the
        // stored value must end in a slash: a prefix ending in "/" plus "api/sync/SendReciveData"
        // gives a well-formed path.
        serverAddress = store.getString("ServerAdress", "http://app-server.example/");

    }

    public SendReciveData2 OkHttpCall(final String url, final SendReciveData2 sendReciveData2) throws ExecutionException, InterruptedException {
        data = null;
        class NetworkTask extends AsyncTask<Object, Void, SendReciveData2>
        {
            public ProgressDialog dialog;
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected SendReciveData2 doInBackground(Object... arg0) {
                OkHttpClient client = new OkHttpClient();

                Gson gson = new Gson();
                String json = gson.toJson(sendReciveData2);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

                Request request = new Request.Builder()
                        .url(serverAddress + url)
                        .post(body)
                        .build();
                try {
                    // The HTTP status is not checked. Any non-null body goes to Gson, and a
                    // network or parse failure is caught below and yields null.
                    Response response = client.newCall(request).execute();

                    if (response.body() != null)
                    {

                        data = gson.fromJson(response.body().string(), SendReciveData2.class);
                        return data;
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }

               return null;
            }

            @Override
            protected void onPostExecute(SendReciveData2 result)
            {

            }
        }

        // get() waits for doInBackground and returns its value, so the calling thread is held for
        // the whole round trip. A null return means there was no body or a failure was caught.
        return new NetworkTask().execute().get();

    }
}
