/*
 * Proxy content provider. Each operation reads the real plugin URI from the "uri" query parameter
 * and finds a registered ProviderInfo whose authority equals that URI's authority. It then creates
 * a fresh instance of the provider class, attached to the host context, and forwards the call with
 * the real URI. onCreate calls iFlex.loadPlugin. When no provider is found the operations return
 * null or 0, except insert, which returns the proxy URI.
 */
package com.iqiyi.iflex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.iqiyi.iflex.util.ProviderRegistry;

public class RemoteContentProvider extends ContentProvider{

    @Override
    public boolean onCreate() {
        Log.d("RemoteContentProvider","onCreate, current thread:"+Thread.currentThread().getName());
        iFlex.loadPlugin();
        return true;
    }

    /**
     * Searches every context's ProviderInfo list in ProviderRegistry. A new provider instance is
     * created on each call, so no provider state carries over between operations. Class.forName
     * uses this class's loader. A failed instantiation is logged, and the search continues with
     * the remaining entries.
     */
    private ContentProvider findProvider(Uri uri){
        if (uri != null && ProviderRegistry.providers!= null && ProviderRegistry.providers.size() != 0) {
            for (Context context : ProviderRegistry.providers.keySet()) {
                for (ProviderInfo providerInfo : ProviderRegistry.providers.get(context)) {
                    if (uri.getAuthority().equals(providerInfo.authority)) {
                        String name = providerInfo.name;
                        try {
                            ContentProvider cp = (ContentProvider) Class.forName(name).newInstance();
                            cp.attachInfo(iFlex.getContext(),providerInfo);
                            return cp;
                        } catch (Exception e) {
                            Log.d("RemoteContentProvider","RemoteContentProvider getContentProvider,  e = " + e);
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        Uri realUri = Uri.parse(uri.getQueryParameter("uri"));
        ContentProvider cp = findProvider(realUri);
        if(cp != null){
            return cp.getType(realUri);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Uri realUri = Uri.parse(uri.getQueryParameter("uri"));
        ContentProvider cp = findProvider(realUri);
        if(cp != null){
            return cp.query(realUri, projection, selection, selectionArgs, sortOrder);
        }else{
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri realUri = Uri.parse(uri.getQueryParameter("uri"));
        ContentProvider cp = findProvider(realUri);
        if(cp != null){
            return cp.insert(realUri, values);
        }else{
            // With no matching provider, insert returns the proxy URI instead of null.
            return uri;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Uri realUri = Uri.parse(uri.getQueryParameter("uri"));
        ContentProvider cp = findProvider(realUri);
        if(cp != null){
            return cp.delete(realUri, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Uri realUri = Uri.parse(uri.getQueryParameter("uri"));
        ContentProvider cp = findProvider(realUri);
        if(cp != null){
            return cp.update(realUri, values, selection, selectionArgs);
        }else {
            return 0;
        }

    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Uri realUri = Uri.parse(uri.getQueryParameter("uri"));
        ContentProvider cp = findProvider(realUri);
        if(cp != null){
            return cp.bulkInsert(realUri, values);
        }
        return 0;
    }

}
