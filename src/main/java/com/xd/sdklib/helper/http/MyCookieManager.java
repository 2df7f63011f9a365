/*
 * A `CookieManager` that keeps cookies only for allow-listed destinations. `get` returns an empty
 * map and `put` stores nothing when a URI fails `check`. A null URI skips the check and goes
 * straight to the superclass.
 */
package com.xd.sdklib.helper.http;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MyCookieManager extends CookieManager {
    /**
     * An entry containing "://" is a full rule that must match scheme, host, port and path prefix.
     * Any other entry is a bare host that matches case-insensitively on any scheme, port or path.
     */
    private List<String> whiteList = new ArrayList<>();
    public MyCookieManager(){
        whiteList.add("http://www.gamehub.example/users/registerService");
        whiteList.add("api-sdk.gamehub.example");
        whiteList.add("api-gf.gamehub.example");
    }

    private boolean check(String url){
        if(url == null || url.length() == 0){
            return false;
        }
        URI target;
        try {
            target = new URI(url);
        } catch (URISyntaxException e) {
            return false;
        }
        String host = target.getHost();
        if(host == null){
            return false;
        }
        for (String s : whiteList) {
            if(matches(target, host, s)){
                return true;
            }
        }
        return false;
    }

    /**
     * A full rule has no explicit port, so its port is -1, and a target matches it only if it also
     * omits the port. Adding ":8080" or switching to https therefore fails, while a longer path
     * under the rule's path still matches.
     */
    private boolean matches(URI target, String host, String entry){
        if(!entry.contains("://")){
            return host.equalsIgnoreCase(entry);
        }
        URI allowed = URI.create(entry);
        String path = target.getRawPath();
        return allowed.getScheme().equalsIgnoreCase(target.getScheme())
                && allowed.getHost().equalsIgnoreCase(host)
                && allowed.getPort() == target.getPort()
                && path != null && path.startsWith(allowed.getRawPath());
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        if(uri != null && !check(uri.toString())){
            return Collections.emptyMap();
        }
        return super.get(uri, requestHeaders);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        if(uri != null && !check(uri.toString())){
            return;
        }
        super.put(uri, responseHeaders);
    }
}
