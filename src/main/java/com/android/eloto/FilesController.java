/*
 * Receives files from the page in base64 chunks and downloads URLs with the WebView's cookies,
 * writing each into an "exports" cache folder. Both paths end by setting ready and mime and
 * calling present(). A transfer must go file-start, any number of file-chunk, then file-end;
 * incoming, stream, expected and received hold its state in between.
 */
package com.android.eloto;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class FilesController {
    private final MainActivity activity;
    private File incoming;
    private File ready;
    private OutputStream stream;
    private long expected;
    private long received;
    private String mime = "application/octet-stream";
    FilesController(MainActivity activity){this.activity=activity;}
    /**
     * Closes the open stream and deletes the partial file, leaving ready untouched; it is called
     * before each new start, on size errors and on cancel.
     */
    void abort(){ try{ if(stream!=null)stream.close(); }catch(Exception ignored){} stream=null; if(incoming!=null)incoming.delete(); incoming=null; }
    /**
     * Synchronized so chunks from different callers cannot interleave on the shared stream and
     * counters.
     */
    synchronized void message(JSONObject m)throws Exception{
        String a=m.getString("action");
        // A new start drops any unfinished transfer, and the declared size must lie between 0 and
        // 52428800 bytes (50 MiB).
        if(a.equals("file-start")){abort();expected=m.getLong("size");if(expected<0||expected>52428800L)throw new IOException("Fichier limité à 50 Mo");
            File cache=new File(activity.getCacheDir(),"exports");cache.mkdirs();
            // Removes cached exports last modified more than 86400000 ms (24 hours) ago, so older
            // shared files do not pile up.
            for(File f:cache.listFiles()==null?new File[0]:cache.listFiles()) if(System.currentTimeMillis()-f.lastModified()>86400000L) f.delete();
            // The millisecond prefix keeps two exports with the same name apart.
            incoming=new File(cache,System.currentTimeMillis()+"-"+UrlPolicy.safeName(m.optString("name","document")));
            // Any MIME value that is not a plain type/subtype token falls back to
            // application/octet-stream.
            mime=m.optString("mime","application/octet-stream"); if(!mime.matches("[a-zA-Z0-9.+-]+/[a-zA-Z0-9.+-]+")) mime="application/octet-stream";
            stream=new FileOutputStream(incoming);received=0;
        }else if(a.equals("file-chunk")){if(stream==null)throw new IOException("Transfert absent");String data=m.getString("data");if(data.length()>70000)throw new IOException("Bloc trop grand");byte[] bytes=Base64.decode(data,Base64.DEFAULT);received+=bytes.length;if(received>expected){abort();throw new IOException("Taille invalide");}stream.write(bytes);
        }else if(a.equals("file-end")){if(stream==null||received!=expected){abort();throw new IOException("Fichier incomplet");}stream.close();stream=null;ready=incoming;incoming=null;present();
        }else if(a.equals("file-cancel"))abort();
    }
    void download(String url,String contentDisposition,String responseMime){
        // Only URLs accepted by UrlPolicy.navigable are fetched; other URLs just get a toast.
        if(!UrlPolicy.navigable(url)){activity.toast("Ce téléchargement n’est pas pris en charge.");return;}
        activity.toast("Téléchargement du document…");new Thread(()->{
        // Redirects are not followed, so any non-200 answer, 3xx included, fails; the running
        // count stops the copy once it passes 50 MiB, and the catch then deletes the partial file.
        File out=null;HttpURLConnection connection=null;try{connection=(HttpURLConnection)new URL(url).openConnection();connection.setInstanceFollowRedirects(false);connection.setConnectTimeout(15000);connection.setReadTimeout(30000);String cookie=CookieManager.getInstance().getCookie(url);if(cookie!=null)connection.setRequestProperty("Cookie",cookie);if(connection.getResponseCode()!=200)throw new IOException("Téléchargement indisponible");File dir=new File(activity.getCacheDir(),"exports");dir.mkdirs();File file=new File(dir,System.currentTimeMillis()+"-"+UrlPolicy.safeName(URLUtil.guessFileName(url,contentDisposition,responseMime)));out=file;long count=0;try(InputStream input=connection.getInputStream();OutputStream output=new FileOutputStream(file)){byte[] buffer=new byte[65536];int read;while((read=input.read(buffer))!=-1){count+=read;if(count>52428800L)throw new IOException("Fichier limité à 50 Mo");output.write(buffer,0,read);}}
        // ready and mime are set on the UI thread just before present(), so they change only
        // there.
        connection.disconnect();activity.runOnUiThread(()->{ready=file;mime=responseMime==null?"application/octet-stream":responseMime;present();});
        }catch(Exception error){if(connection!=null)connection.disconnect();if(out!=null)out.delete();activity.runOnUiThread(()->activity.toast("Téléchargement impossible : "+error.getMessage()));}}).start();
    }
}
