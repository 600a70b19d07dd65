/*
 * Sends form-encoded POST requests to a JSON web service for password reset, login, terms update,
 * registration and questionnaire upload, and hands results back through the caller's own String
 * array. doInBackground reads an action word from params[0], calls the matching method, and writes
 * "true" or "false" plus any returned user data into fixed later slots of that same array. The
 * caller must therefore size the array for the action and read it only after the work ends. Each
 * request method builds its own client with 3000 ms timeouts and counts success only when the
 * reply's "status" is "SUCCESS". logar fills instance fields that doInBackground then copies out,
 * and start or run drive doInBackground off the calling thread.
 */
package br.com.bravimex.nutrilite.helpers.calculos;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work reaches doInBackground by one of three routes: start with a callback, run after setParams,
 * or AsyncTask.execute. Each route passes a single array that carries both the inputs and the
 * results.
 */
public class WebService extends AsyncTask<String, Void, Void> implements Runnable {

    /**
     * Used for both the connection timeout and the socket read timeout, so a request can wait up
     * to 3000 ms to connect and up to 3000 ms for each wait on reply data.
     */
    private int TIMEOUT_MILLISEC = 3000;
    private String urlws = "https://api.example/nutrilite-dev/webservices/json/";
    /**
     * Filled only by a successful logar and copied by doInBackground into params[7] through
     * params[19]. A failed login leaves values from an earlier call on this instance, or null on a
     * fresh one.
     */
    String name, last_name, terms,  ecommerce_id, phone, street, complement, country, postal, city, state, token, businessman;
    /**
     * Copied into params[6] after every login attempt, so a failed first login reports "0".
     */
    Integer id = 0;
    /**
     * Array read and written by run; it stays null until setParams is called, and run would then
     * throw at params[0].
     */
    private String[] params;
    public WebService() {
        terms = null;
    }

    protected void onPostExecute() {

    }

    /**
     * Expects at least 33 entries. Slots 0 to 10 are the profile fields, with slot 0 sent as
     * user_id; slots 11 to 30 are twenty answers; slots 31 and 32 are sent as recomendados and
     * dieta. The POST runs on a separate thread, so this method returns before the reply arrives
     * and writes nothing back into dados.
     */
    public void questionario(String... dados) {

        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is
            // established.
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    TIMEOUT_MILLISEC);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            String url = urlws + "test";
            HttpPost httppost = new HttpPost(url);
            try {
                Log.i(getClass().getSimpleName(), "send  task - start");

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        3);
                nameValuePairs.add(new BasicNameValuePair("user_id", dados[0]));
                nameValuePairs.add(new BasicNameValuePair("nome", dados[1]));
                nameValuePairs.add(new BasicNameValuePair("email", dados[2]));
                nameValuePairs.add(new BasicNameValuePair("idade", dados[3]));
                nameValuePairs.add(new BasicNameValuePair("sexo", dados[4]));
                nameValuePairs.add(new BasicNameValuePair("altura", dados[5]));
                nameValuePairs.add(new BasicNameValuePair("peso", dados[6]));
                nameValuePairs
                        .add(new BasicNameValuePair("compleicao", dados[7]));
                nameValuePairs.add(new BasicNameValuePair("imc", dados[8]));
                nameValuePairs.add(new BasicNameValuePair("tipo", dados[9]));
                nameValuePairs.add(new BasicNameValuePair("dispositivo", dados[10]));
                // Maps answer x to slot x + 10, so respostas[1] takes dados[11] and respostas[20]
                // takes dados[30]. The bound of 21 keeps the last read at index 30, just before
                // the two trailing fields.
                for (Integer x = 1; x < 21; x++) {
                    nameValuePairs.add(new BasicNameValuePair("respostas[" + x.toString() + "]", dados[x + 10]));
                }
                nameValuePairs.add(new BasicNameValuePair("recomendados", dados[31]));
                nameValuePairs.add(new BasicNameValuePair("dieta", dados[32]));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        HTTP.UTF_8));

                // Create a response handler
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // httpclient, httppost and responseHandler are captured here, so they must stay
                // effectively final. Any error in this thread is only printed and never reaches
                // the catches below.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String responseBody = httpclient.execute(httppost, responseHandler);
                            JSONObject json = new JSONObject(responseBody);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            // Also catches an index out of range while building the pairs when dados has fewer
            // than 33 entries, so nothing is sent in that case.
            Log.i("erro", e.toString());
        }

    }

    @Override
    public Void doInBackground(String... params) {

        // Each branch needs params long enough for its result slot: "esqueci" needs 3 entries,
        // "termo" 4 and "logar" 20, or the write throws ArrayIndexOutOfBoundsException.
        if (params[0].equals("esqueci")) {
            params[2] = String.valueOf(esqueci(params[1]));
        } else if (params[0].equals("logar")) {
            // logar runs before the copies below, so the fields hold this login's data when it
            // succeeds. params[1] to params[4] are the email, password, Facebook id and name, and
            // params[5] becomes "true" or "false".
            params[5] = String.valueOf(logar(params[1],params[2],params[3],params[4]));
            params[6] = id.toString();
            params[7] = terms;
            params[8] = businessman;
            params[9] = name;
            params[10] = last_name;
            params[11] = ecommerce_id;
            params[12] = complement;
            params[13] = state;
            params[14] = phone;
            params[15] = postal;
            params[16] = street;
            params[17] = country;
            params[18] = city;
            params[19] = token;
        } else if (params[0].equals("termo")){
            params[3] = String.valueOf(termo(params[1],params[2]));
        } else {
            // Any other first word lands here. Arrays of more than 15 entries are treated as a
            // questionnaire upload, where params[0] is the user id itself. Shorter ones are a
            // registration with its result in params[5], so a registration array needs 6 to 15
            // entries.
            if (params.length > 15){
                questionario(params);
            }else
                params[5] = String.valueOf(cadastra(params[1],params[2],params[3],params[4]));
        }

        return null;
    }
    //método esqueci minha senha
    public boolean esqueci(String email) {

        // Returns true only when the reply parses and its status is SUCCESS. A network error, an
        // HTTP status of 300 or more, or malformed JSON leaves false.
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is
        // established.
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                TIMEOUT_MILLISEC);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        String url = urlws + "authentication/forgot-password";
        HttpPost httppost = new HttpPost(url);
        boolean retorno = false;
        try {
            Log.i(getClass().getSimpleName(), "send  task - start");

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    1);
            nameValuePairs.add(new BasicNameValuePair("email", email));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Create a response handler
            ResponseHandler<String> responseHandler = new BasicResponseHandler();

            String responseBody = httpclient.execute(httppost, responseHandler);
            JSONObject json = new JSONObject(responseBody);
            Log.d("statusesqueci", json.getString("status") );

            if(json.getString("status").equals("SUCCESS")){
                retorno = true;
            }else{
                retorno = false;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Throwable e){
            Log.i("erro", e.toString());
        }

        return retorno;
    }

    public boolean termo(String user_id, String businessman){

        // Always sends terms as "1", so this call can only record acceptance; businessman is
        // passed through as the caller gives it. The result is true only for a SUCCESS status.
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is
        // established.
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                TIMEOUT_MILLISEC);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        String url = urlws + "register/update";
        HttpPost httppost = new HttpPost(url);
        boolean retorno = false;
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    1);
            nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
            nameValuePairs.add(new BasicNameValuePair("businessman", businessman));
            nameValuePairs.add(new BasicNameValuePair("terms", "1"));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Create a response handler
            ResponseHandler<String> responseHandler = new BasicResponseHandler();

            String responseBody = httpclient.execute(httppost, responseHandler);
            JSONObject json = new JSONObject(responseBody);
            Log.d("statustermo", json.getString("status") );

            if(json.getString("status").equals("SUCCESS")){
                retorno = true;
            }else{
                retorno = false;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Throwable e){
            Log.i("erro", e.toString());
        }
        return retorno;
    }

    public boolean logar(String email, String senha, String id_facebook, String name){

        // Returns false unless the reply parses, contains a user object and reports status
        // SUCCESS.
        boolean retorno = false;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is
            // established.
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    TIMEOUT_MILLISEC);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            String url = urlws + "authentication";
            HttpPost httppost = new HttpPost(url);
            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        2);
                // A non-null password takes precedence; the Facebook id is sent only when senha is
                // null, so a password login never carries facebook_id.
                if(senha != null)
                    nameValuePairs.add(new BasicNameValuePair("password", senha));
                else
                    nameValuePairs.add(new BasicNameValuePair("facebook_id", id_facebook));
                nameValuePairs.add(new BasicNameValuePair("email", email));
                nameValuePairs.add(new BasicNameValuePair("name", name));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                // Create a response handler
                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                String responseBody = httpclient.execute(httppost, responseHandler);
                JSONObject json = new JSONObject(responseBody);
                // The user object and its email and last_name are read before status is checked. A
                // reply lacking any of them throws JSONException and ends in the outer catch with
                // false.
                JSONObject user = json.getJSONObject("user");
                Log.d("email", user.getString("email") );
                Log.d("last_name",user.getString("last_name"));
                if(json.getString("status").equals("SUCCESS")){
                    // retorno is set before the user fields are read. If a later read throws, such
                    // as id not parsing as an integer, the method still returns true, with only
                    // the fields read so far updated.
                    retorno = true;
                    id = Integer.parseInt(user.getString("id"));
                    // Booleans are kept as "1" or "0" strings because doInBackground copies them
                    // straight into the String array.
                    terms = user.getBoolean("terms") ? "1" : "0";
                    try{
                        businessman = user.getBoolean("businessman") ? "1" : "0";
                    }catch (Exception e){
                        businessman = "0";
                    }
                    this.name = user.getString("name");
                    last_name = user.getString("last_name");
                    ecommerce_id = user.getString("ecommerce_id");
                    token = user.getString("token");
                    JSONObject jEnd = user.getJSONObject("address");
                    if (jEnd != null){
                        complement = jEnd.getString("complement");
                        state = jEnd.getString("state");
                        phone = jEnd.getString("phone");
                        postal = jEnd.getString("postal");
                        street = jEnd.getString("street");
                        country = jEnd.getString("country");
                        city = jEnd.getString("city");
                    }
                    Log.d("situacao", "logou");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch (Throwable e){
            Log.i("erro", e.toString());
        }

        return retorno;
    }

    public boolean cadastra(String email, String senha, String id_facebook, String nome){
        List<NameValuePair> nameValuePairs;
        boolean retorno = false;
        // Both branches send name and email. The password branch omits facebook_id and the other
        // omits password, so the server sees exactly one credential.
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is
            // established.
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    TIMEOUT_MILLISEC);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            String url = urlws + "register";
            HttpPost httppost = new HttpPost(url);
            try {
                Log.i(getClass().getSimpleName(), "send  task - start");

                // Add your data
                if(senha != null){
                    nameValuePairs = new ArrayList<NameValuePair>(
                            3);
                    nameValuePairs.add(new BasicNameValuePair("password", senha));
                    nameValuePairs.add(new BasicNameValuePair("email", email));
                    nameValuePairs.add(new BasicNameValuePair("name", nome));
                }else{
                    nameValuePairs = new ArrayList<NameValuePair>(
                            3);
                    nameValuePairs.add(new BasicNameValuePair("name", nome));
                    nameValuePairs.add(new BasicNameValuePair("email", email));
                    nameValuePairs.add(new BasicNameValuePair("facebook_id", id_facebook));
                }

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                // Create a response handler
                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                String responseBody = httpclient.execute(httppost, responseHandler);

                JSONObject json = new JSONObject(responseBody);
                // Only status is read from the reply: SUCCESS sets true, and anything else keeps
                // false.
                if(json.getString("status").equals("SUCCESS"))
                    retorno = true;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Throwable e){
            Log.i("erro", e.toString());
        }
        return retorno;
    }

    /**
     * Runs doInBackground on its own thread, then done on the activity's main thread, where the
     * reply slots of params can be read.
     */
    public void start(final Activity activity, final String[] params, final Runnable done) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs synchronously on this thread, so every result slot is written before done
                // is posted. The exception is the questionnaire branch, whose reply arrives on yet
                // another thread.
                doInBackground(params);
                activity.runOnUiThread(done);
            }
        }).start();
    }

    @Override
    public void run() {
        // Uses the array given to setParams. Results are written into that same array, which
        // getParams returns by reference.
        doInBackground(this.params);

    }

    public String[] getParams() {
        return params;
    }

    public void setParams(String[] params) {
        this.params = params;
    }

}
