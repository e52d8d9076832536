/*
 * Sends HTTP requests to one server and carries a session cookie and an optional access token
 * between calls. The String-body login posts JSON credentials, keeps the raw reply in loginRet and
 * pulls data.access_token from it; post then adds that token to every form body it sends.
 * doGetHtml is the only path that fills the cookie store, copying the KERPSESSIONID value from its
 * response. Every request method builds a fresh client over the current store and closes it after
 * one exchange, so an instance keeps only the cookie, token and login reply between calls.
 */
package kd.bos.unittest.build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.toolkit.utils.SerializationUtils;
import kd.bos.toolkit.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("resource")
public class HttpClientKeepCookiesUtils {

    /**
     * Pool limits set once in the static block: 1000 connections in total and up to 800 per route.
     */
    private static PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();

    /**
     * Timeouts for every POST built here: 1,800,000 ms read (30 minutes), 30,000 ms connect, and
     * 30000 * 60 = 1,800,000 ms to lease a connection; the GET methods do not attach it.
     */
    private static RequestConfig requestConfig;

    static {
        // 设置每个路由的最大连接数
        connectionManager.setDefaultMaxPerRoute(800);
        // 设置最大连接数
        connectionManager.setMaxTotal(1000);

        // 请求配置
        requestConfig = RequestConfig.custom()
                .setSocketTimeout(1800000)// 读取超时
                .setConnectTimeout(30000)// 连接超时
                .setConnectionRequestTimeout(30000 * 60)// 从连接池获取连接的超时时间
                .build();

        HttpClients.custom().setConnectionManager(connectionManager).setDefaultRequestConfig(requestConfig);
    }

    /**
     * Null until doGetHtml runs; each call of setCookieStore replaces it with a new store that
     * holds at most one cookie.
     */
    private CookieStore cookieStore = null;

    /**
     * Set only by the String-body login; when non-blank, post copies it into the form body as
     * access_token.
     */
    private String access_token;

    /**
     * Raw reply text of the last login; getAccessToken parses it again on every call.
     */
    private String loginRet;

    private void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    /**
     * The new client is bound to whatever cookieStore holds right now, so a cookie stored by
     * doGetHtml reaches all later requests.
     */
    public CloseableHttpClient getConnection() {
        return HttpClients.custom()
                .setDefaultCookieStore(this.cookieStore)
                .build();
    }

    /**
     * Starts from an empty store, so an earlier session cookie is dropped even when this response
     * carries no cookie header; the last Set-Cookie header of KERPSESSIONID wins, with Cookie as
     * fallback.
     */
    private void setCookieStore(HttpResponse httpResponse, String hostip) {
        this.cookieStore = new BasicCookieStore();
        Header ck = null;
        for (Header header : httpResponse.getHeaders("Set-Cookie")) {
            if (header.getValue().startsWith("KERPSESSIONID=")) {
                ck = header;
            }
        }
        if (ck == null) {
            ck = httpResponse.getLastHeader("Cookie");
        }

        if (ck != null) {
            String setCookie = ck.getValue();
            // Cuts by position, not by name: the value is expected to begin with the
            // KERPSESSIONID= prefix and ends at the first ';', if any; e.g.
            // "KERPSESSIONID=ab12; Path=/" gives "ab12".
            int end = setCookie.indexOf(';');
            String jSessionId = setCookie.substring("KERPSESSIONID=".length(), end < 0 ? setCookie.length() : end);
            BasicClientCookie cookie = new BasicClientCookie("KERPSESSIONID", jSessionId);
            cookie.setVersion(0);
            // The domain is the host that doGetHtml passes in, so the cookie goes back only to
            // that host.
            cookie.setDomain(hostip);
            cookie.setPath("/");// 保证设置的Cookie在这个路径下都是有效的。
            cookieStore.addCookie(cookie);
        }
    }

    /**
     * Posts the map as a form through post and reports whether the JSON reply has state "success";
     * it stores no access token, but a token already held is added to the caller's map.
     */
    public boolean login(String loginUrl, Map<String,Object> body) throws IOException {
        boolean bRet=false;
         loginRet= post(loginUrl,null,body);
        Map<String,Object> mapRet= SerializationUtils.fromJsonString(this.loginRet, Map.class);
        // A reply without a state key returns false; one that is not a JSON object throws here.
        if("success".equals(mapRet.get("state"))){
            bRet=true;
        }
        return bRet;
    }
    /**
     * 登录,
     * @param url
     * @param body
     * @return
     * @throws IOException
     */
    public boolean login(String url,String body) throws IOException {

        // Sends the body as application/json, keeps the reply in loginRet and, on state "success",
        // stores data.access_token so later post calls carry it.
        boolean bRet=false;
        CloseableHttpResponse response = null;
        String data="";
        RequestBuilder rb = RequestBuilder.post();
        try (CloseableHttpClient client = getConnection()) {
            rb.setUri(url);
            rb.setConfig(requestConfig);

            HttpEntity bodyEntity = new StringEntity(body, ContentType.APPLICATION_JSON);
            rb.setEntity(bodyEntity);

            HttpUriRequest reqMethod = rb.build();

            response = client.execute(reqMethod);

            HttpEntity resEntity = response.getEntity();
            data = EntityUtils.toString(resEntity);
            // An empty body is replaced by the response's toString text, so loginRet is never
            // empty, but then it is not JSON.
            if (data.isEmpty()) {
                data = response.toString();
            }
            loginRet=data;
        } finally {
            if (response != null) {
                response.close();
            }
        }
        Map<String,Object> mapRet= SerializationUtils.fromJsonString(this.loginRet, Map.class);
        if("success".equals(mapRet.get("state"))){
            // getAccessToken reparses the loginRet set just above; a reply without a data object
            // leaves the token null.
            setAccessToken(this.getAccessToken());
            bRet=true;
        }
        return bRet;
    }

    public String getLoginResult(){
        return this.loginRet;
    }

    /**
     * Reads data.access_token from the stored login reply; with a null loginRet or no data object
     * it returns null.
     */
    public String getAccessToken(){
        if (this.loginRet == null) {
            return null;
        }
        Map<String, Object> mapRet = SerializationUtils.fromJsonString(this.loginRet, Map.class);
        Map<String, Object> data = (Map<String, Object>) mapRet.get("data");
        return data == null ? null : (String) data.get("access_token");
    }

    /**
     * Adds no fields of its own, so only the stored access token, if any, goes out as a form
     * field.
     */
    public String startAllUnittestCase(String startUrl) throws  IOException{
        return post(startUrl,null, null);
    }
    /**
     * 访问接口，
     * @param url
     * @return
     * @throws IOException
     */
    public  String doPost(String url) throws  IOException{
        return post(url,null, null);
    }

    public  void loginOut(String loginOutUrl) throws IOException{
        post(loginOutUrl, null, null);
    }
    /**
     * Shared POST path: applies requestConfig, sets each header, then sends the body as a UTF-8
     * form; the reply text is returned whatever the status code.
     */
    public  String post(String url, Map<String, String> header, Map<String, Object> body) throws IOException {
        String data = "";

        CloseableHttpResponse response = null;
        try (CloseableHttpClient client = getConnection()) {
            RequestBuilder rb = RequestBuilder.post();
            rb.setUri(url);
            rb.setConfig(requestConfig);

            if (header != null && header.size() != 0) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    rb.setHeader(entry.getKey(), entry.getValue());
                }
            }
            // A missing body is replaced by a new map, while a map passed in is changed in place
            // and keeps the access_token entry afterwards.
            if (!StringUtils.isBlank(this.access_token)){
                if(body==null){
                    body=new HashMap<>();
                }
                body.put("access_token",this.access_token);
            }
            // With no token and a null or empty body the request is sent without an entity.
            if (body != null && body.size() != 0) {
                Set<Map.Entry<String, Object>> entrySet = body.entrySet();
                // 设置到请求的http对象中
                List<NameValuePair> params = new ArrayList<NameValuePair>(10);
                for (Map.Entry<String, Object> entry : entrySet) {
                    // Each value is sent through toString, so every value must be non-null.
                    params.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
                }
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                rb.setEntity(entity);
            }

            HttpUriRequest reqMethod = rb.build();
            response = client.execute(reqMethod);
            HttpEntity resEntity = response.getEntity();
            data = EntityUtils.toString(resEntity);
            if (data.isEmpty()) {
                data = response.toString();
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return data;
    }

    /**
     * Same flow as post but sends the string as application/json and never adds the access token.
     */
    public  String postJson(String url, Map<String, String> header, String body) throws IOException {
        String data = "";

        CloseableHttpResponse response = null;
        try (CloseableHttpClient client = getConnection()) {

            RequestBuilder rb = RequestBuilder.post();
            rb.setUri(url);
            rb.setConfig(requestConfig);

            if (header != null && header.size() != 0) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    rb.setHeader(entry.getKey(), entry.getValue());
                }
            }

            if (body != null) {
                HttpEntity bodyEntity = new StringEntity(body, ContentType.APPLICATION_JSON);

                rb.setEntity(bodyEntity);
            }
            HttpUriRequest reqMethod = rb.build();

            response = client.execute(reqMethod);

            HttpEntity resEntity = response.getEntity();
            data = EntityUtils.toString(resEntity);
            if (data.isEmpty()) {
                data = response.toString();
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return data;
    }

    /**
     * Uses no requestConfig and returns an empty string for any status other than 200.
     */
    public  String get(String url, Map<String, String> header) throws IOException {
        String data = "";
        HttpGet get = new HttpGet(url);
        CloseableHttpResponse response = null;
        CloseableHttpClient client = getConnection();
        try {
            if (header != null && header.size() != 0) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    get.setHeader(entry.getKey(), entry.getValue());
                }
            }

            response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity resEntity = response.getEntity();
                data = EntityUtils.toString(resEntity);
            }
        } finally {
            if (response != null) {
                response.close();
            }
            // Releases the request's connection before the client, which is closed here rather
            // than by try-with-resources.
            get.releaseConnection();
            if (client != null) {
                client.close();
            }
        }
        return data;
    }

    /**
     * Same GET as get, then copies the session cookie from this response into the store used by
     * all later requests.
     */
    public  String doGetHtml(String url, Map<String, String> header) throws IOException {
        String data = "";
        HttpGet get = new HttpGet(url);
        CloseableHttpResponse response = null;
        CloseableHttpClient client = getConnection();
        try {
            if (header != null && header.size() != 0) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    get.setHeader(entry.getKey(), entry.getValue());
                }
            }

            response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity resEntity = response.getEntity();
                data = EntityUtils.toString(resEntity);
            }

            RequestBuilder rb = RequestBuilder.post();
            rb.setUri(url);
            setCookieStore(response, rb.getUri().getHost());
        } finally {
            if (response != null) {
                response.close();
            }
            get.releaseConnection();
            if (client != null) {
                client.close();
            }
        }
        return data ;
    }

}
