// Stand-in for the maker's base library (not served): holds the one Gson, the shared OkHttpClient
// that sends the saved token on every request, and the Retrofit built over them.
//
// Host map: the system property "carro.hosts" ("host=port,host=port") sends a request whose host is
// listed to http://127.0.0.1:<port> with the same path and query. It is read on every request.
package carro.base.core;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {

    public static final String HOSTS_PROPERTY = "carro.hosts";

    private static ApiManager instance;

    private final Gson gson = new Gson();
    private final OkHttpClient client;
    private Retrofit retrofit;
    private volatile String token;
    private volatile String deliveryId;

    private ApiManager() {
        // The host map comes first so that the auth headers are added to the rewritten request.
        client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(mapHost(chain.request()));
                    }
                })
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(addAuth(chain.request()));
                    }
                })
                .build();
    }

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public Gson getJsonParser() {
        return gson;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Null until initRetrofit is called.
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }

    public synchronized void initRetrofit(String baseUrl, String token) {
        setToken(token);
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Sent as "Authorization: Bearer <token>" on every later request; empty sends none.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Like setToken, and the delivery id is sent as "X-Delivery-Id" when it is not empty.
     */
    public void setAuth(String deliveryId, String token) {
        this.deliveryId = deliveryId;
        setToken(token);
    }

    private Request addAuth(Request request) {
        Request.Builder builder = request.newBuilder();
        String token = this.token;
        if (token != null && !token.isEmpty()) {
            builder.header("Authorization", "Bearer " + token);
        }
        String deliveryId = this.deliveryId;
        if (deliveryId != null && !deliveryId.isEmpty()) {
            builder.header("X-Delivery-Id", deliveryId);
        }
        return builder.build();
    }

    private static Request mapHost(Request request) {
        String hosts = System.getProperty(HOSTS_PROPERTY, "");
        HttpUrl url = request.url();
        for (String pair : hosts.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(url.host())) {
                int port = Integer.parseInt(pair.substring(eq + 1).trim());
                HttpUrl mapped = url.newBuilder().scheme("http").host("127.0.0.1").port(port).build();
                return request.newBuilder().url(mapped).build();
            }
        }
        return request;
    }
}
