/*
 * Carries what an upload needs: the target URL, the file's InputStream and name, and a map of
 * extra parameters that starts empty and is filled through addParam.
 */
package edu.solronex.usfconnect.json.http;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UploadRequest implements Serializable{

    private static final long serialVersionUID = -4766975947824100531L;

    private String url;

    private InputStream is;

    private String fileName;

    private  Map<String, Object> params;

    public UploadRequest(String url, InputStream is,String fileName){
        this.url=url;
        this.is=is;
        this.fileName=fileName;
        this.params= new HashMap<String, Object>();
    }
    /**
     * A repeated key overwrites the earlier value.
     */
    public void addParam(String key, Object value){
        this.params.put(key, value);
    }
    public String getFileName() {
        return fileName;
    }
    public InputStream getIs() {
        return is;
    }
    /**
     * Returns the live map, so changes the caller makes show up in this request.
     */
    public Map<String, Object> getParams() {
        return params;
    }
    public String getUrl() {
        return url;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public void setIs(InputStream is) {
        this.is = is;
    }
    /**
     * Replaces the map outright; after passing null, addParam throws NullPointerException.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
    public void setUrl(String url) {
        this.url = url;
    }



}
