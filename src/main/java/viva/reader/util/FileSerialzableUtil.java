/*
 * Saves an ArticleMessage to a file and loads it back with Java object serialization. Both methods
 * catch errors instead of throwing them, so callers learn of a failed load only from a null
 * return.
 */
package viva.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import viva.reader.meta.article.ArticleMessage;

public class FileSerialzableUtil {

    /**
     * An IOException is printed and swallowed, so the caller gets no signal that the write failed.
     */
    public static void serialize(File f, ArticleMessage message){
        FileOutputStream mem_out;
        try {
            mem_out = new FileOutputStream(f);

            ObjectOutputStream out = new ObjectOutputStream(mem_out);
            out.writeObject(message);
            out.flush();
            out.close();
            mem_out.flush();
            mem_out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null if the file cannot be opened or read, or if the stored class cannot be
     * resolved.
     */
    public static ArticleMessage deserialize(File f){
        ArticleMessage commentReturnMessage = null;
        try {
            FileInputStream in = new FileInputStream(f);
            ObjectInputStream fin = new ObjectInputStream(in);

            commentReturnMessage = (ArticleMessage) fin.readObject();
            fin.close();
            in.close();
        } catch (ClassNotFoundException e) {
        } catch (IOException e) {
        }
        return commentReturnMessage;
    }

}
