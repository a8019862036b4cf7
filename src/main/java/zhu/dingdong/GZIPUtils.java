/*
 * Static helpers that gzip and gunzip byte arrays in memory, read a file into gzip-compressed
 * bytes, and turn a URL-encoded server string back into decompressed bytes written under the app's
 * external cache directory. compress and uncompress do the core work; fileToByteArray and
 * stringToFile wrap them at either end of a transfer. Null or empty input to the core pair yields
 * null instead of an exception.
 */
package zhu.dingdong;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/*
    gzip压缩算法
    压缩和逆向解压
*/
public class GZIPUtils {
    //编码名称
    public static final String GZIP_ENCODE_UTF_8 = "UTF-8";
    public static final String GZIP_ENCODE_ISO_8859_1 = "ISO-8859-1";

    //GZIP压缩方法
    public static byte[] compress(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(bytes);
            // finish writes the gzip trailer into out, so toByteArray below returns a complete
            // stream.
            gzip.finish();
            gzip.close();
        } catch (IOException e) {
        }
        return out.toByteArray();
    }

    //GZIP解压缩方法
    public static byte[] uncompress(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        try {
            GZIPInputStream ungzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int n;
            // Reads up to 1024 bytes at a time until read returns -1 at the end of the stream.
            while ((n = ungzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
        }
        return out.toByteArray();
    }

    //将file文件转换成byte数组并使用GZIP压缩方法压缩
    public static byte[] fileToByteArray(File file){
        byte[] buffer = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
            //将数据压缩并保存
            buffer = GZIPUtils.compress(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  buffer;
    }

    //存储服务器传回的文件，因为GZIP压缩的原因，是先解压缩再存储
    public static void stringToFile(String net_string,String file_name){
        byte[] data = null;
        //尝试使用压缩数据解压缩操作
        try {
            //特殊字符编码问题
            data = URLDecoder.decode(net_string, GZIP_ENCODE_UTF_8).getBytes(GZIP_ENCODE_ISO_8859_1);
            data = GZIPUtils.uncompress(data);
        } catch (Exception e) {
            //无法解码时不写文件
            e.printStackTrace();
            return;
        }

        // The cache directory is created when missing, so the FileOutputStream below has a parent
        // folder.
        File file=new File(AppContextData.getExternalCacheDir());
        //如果文件夹不存在，创建文件夹用于存储本地备份文件
        if (!file.exists()) {
            //创建文件夹
            file.mkdir();
        }
        //文件名称
        File file_temp=new File(AppContextData.getExternalCacheDir(),file_name);
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file_temp);
            bufferedOutputStream = new BufferedOutputStream(
                    fileOutputStream);
            bufferedOutputStream.write(data);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            //写入失败时也关闭文件
            try {
                // Closing the underlying stream here also covers a write that threw before
                // bufferedOutputStream.close ran.
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
            }
        }
    }
}
