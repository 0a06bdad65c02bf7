/*
 * Holds one process-wide Retrofit client for the chat server and the DataStore built on it. The
 * base addresses are fixed when the class loads. setAPI rebuilds the APIService and DataStore for
 * a given base URL. The DataConfig handed to each DataStore reads the current chat config on every
 * call, so a token set later is picked up without a rebuild.
 */
package com.belritor.lyt.chat.api.modules;

import com.belritor.lyt.chat.api.APIService;
import com.belritor.lyt.chat.api.DataConfig;
import com.belritor.lyt.chat.api.DataStore;
import com.belritor.lyt.chat.api.DataStoreRepository;
import com.belritor.lyt.chat.config.LYTChatConfig;
import com.belritor.lyt.chat.manager.LYTPlugins;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the server API for the base address chosen by LYTClient.setES. Every environment is the
 * messaging server of this machine: the system property lyt.chat.server (read once, when this
 * class loads) or else http://localhost:8090.
 */
public final class ApiModule {
    private static final String SERVER = System.getProperty("lyt.chat.server", "http://localhost:8090");

    /**
     * Retrofit rejects a base URL that lacks a trailing slash. Relative paths such as im/getToken
     * are appended after it.
     */
    public static final String API_BASE_URL = SERVER + "/";
    public static final String API_BASE_URL_REST = SERVER + "/";
    public static final String API_BASE_URL2 = SERVER + "/";
    public static final String API_BASE_URL147 = SERVER + "/";
    public static final String API_BASE_URL148 = SERVER + "/";
    public static final String UPLOAD = SERVER + "/im/uploadFile";
    public static final String UPLOAD2 = UPLOAD;
    public static final String FILE_MD5 = SERVER + "/im/validateFileMD5";
    public static final String FILE_MD52 = FILE_MD5;

    /**
     * Declared after the address constants, which are computed at class load rather than inlined.
     * This order lets the constructor see them set; placed before them, setAPI would receive null.
     */
    private static final ApiModule INSTANCE = new ApiModule();

    /**
     * Every Retrofit built in setAPI shares this client, so a rebuild keeps one connection pool.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final DataConfig dataConfig = new DataConfig() {
        private LYTChatConfig config() {
            return LYTPlugins.getChatConfigPrivate();
        }

        @Override
        public String getUserId() {
            return config().getUserId();
        }

        @Override
        public String getCompanyCode() {
            return config().getCompanyCode();
        }

        @Override
        public String getAppkey() {
            return config().getAppkey();
        }

        @Override
        public String getAppSecret() {
            return config().getAppSecret();
        }

        @Override
        public String getToken() {
            return config().getToken();
        }

        @Override
        public Map<String, String> getMap() {
            // Builds a fresh map on each call. With no token yet the map is empty, which Retrofit
            // accepts, rather than null, which it rejects.
            Map<String, String> headers = new HashMap<>();
            String token = getToken();
            if (token != null) {
                headers.put("token", token);
            }
            return headers;
        }

        @Override
        public Map<String, String> getPostMap() {
            return getMap();
        }
    };
    private DataStore dataStore;

    private ApiModule() {
        setAPI(API_BASE_URL_REST);
    }

    public static ApiModule getInstance() {
        return INSTANCE;
    }

    /**
     * Converter order matters: scalars comes first so String replies stay raw text, and other
     * types fall through to Gson. A DataStore obtained before this call keeps the old base URL.
     */
    public void setAPI(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        dataStore = new DataStoreRepository(retrofit.create(APIService.class), dataConfig);
    }

    public DataStore getDataStore() {
        return dataStore;
    }
}
