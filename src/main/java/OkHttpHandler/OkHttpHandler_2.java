/*
 * Posts a SendReciveData2 object as JSON under the server address kept in the LoginStore
 * preferences, and forwards the parsed reply to an optional listener set by setListener.
 * OkHttpCall starts an AsyncTask that only builds and enqueues the request, so the answer is
 * delivered later on an OkHttp callback thread. Every listener call is guarded, so without a
 * listener the reply is parsed and dropped. With a listener, a network failure, a failed parse and
 * an empty result each arrive as null.
 */
package OkHttpHandler;

import Handlers.MyResultsListener;

import Models.SendReciveData2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpHandler_2
{
    public String serverAddress = "";
    Context context;

    public MyResultsListener listener;
    ProgressDialog progressDialog;

    public static final String PREFS_NAME = "LoginStore";
    SendReciveData2 data = null;

    public OkHttpHandler_2(Context context)
    {
        this.context = context;

        SharedPreferences store = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        serverAddress = store.getString("ServerAdress", "http://chat-server.example/");
    }

    public void setListener(MyResultsListener listener)
    {
        this.listener = listener;
    }

    public void OkHttpCall(final String url, final SendReciveData2 sendReciveData) throws ExecutionException, InterruptedException
    {
        // Cleared so the catch can see whether parsing had produced a value before the exception.
        data = null;

        class NetworkTask extends AsyncTask<Object, Void, SendReciveData2> {
            public ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected SendReciveData2 doInBackground(Object... params)
            {
                // Built for each call; each phase may take up to 60 seconds before the timeout
                // ends up in onFailure.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();

                GsonBuilder gsonBuilder = new GsonBuilder();
                // Registered for Date so that dates in the reply are parsed through
                // DateDeserializer.
                gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
                Gson gsonResponse = gsonBuilder.create();
                String json = gsonResponse.toJson(sendReciveData);

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                Request request = new Request.Builder()
                        .url(serverAddress + url)
                        .post(body)
                        .build();

                // enqueue hands the call to OkHttp's threads, so doInBackground returns null
                // immediately and the task's result goes unused.
                client.newCall(request).enqueue(new Callback()
                {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e)
                    {
                        call.cancel();
                        if (listener != null)
                            listener.onData(null);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException
                    {
                        // A reply with no body triggers no callback.
                        if (response.body() != null)
                        {
                            try
                            {
                                data = gsonResponse.fromJson(response.body().string(), SendReciveData2.class);

                                // Passed on even when null, which is what Gson returns for an
                                // empty body.
                                if(listener!=null) {
                                    listener.onData(data);
                                }

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                // If the listener threw after data was set, the error is only
                                // printed.
                                if (data == null && listener != null)
                                    listener.onData(null);
                            }
                        }
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(SendReciveData2 result) {
            }
        }
        new NetworkTask().execute();
    }
}
