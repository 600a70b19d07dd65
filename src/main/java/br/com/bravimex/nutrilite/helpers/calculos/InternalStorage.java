/*
 * Persists whole object graphs with Java serialization into files of the app's private storage and
 * reads them back, so they outlive the process. Nothing here synchronizes reads and writes, and a
 * reader must cast the result to the type that was written.
 */
package br.com.bravimex.nutrilite.helpers.calculos;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serialized objects in the app's private files, one file named after each key ("Carrinho",
 * "Profile", "Payment", "faqList"). Objects written must be Serializable, with everything they hold.
 */
public class InternalStorage {

    /**
     * Replaces whatever was stored under key.
     */
    public static void writeObject(Context context, String key, Object object) throws IOException {
        // MODE_PRIVATE without append truncates any earlier content of the file.
        FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(object);
        oos.close();
        fos.close();
    }

    /**
     * A key never written throws FileNotFoundException, an IOException.
     */
    public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        FileInputStream fis = context.openFileInput(key);
        ObjectInputStream ois = new ObjectInputStream(fis);
        // A class that changed since the write can fail to deserialize with InvalidClassException,
        // which is also an IOException.
        Object object = ois.readObject();
        ois.close();
        fis.close();
        return object;
    }
}
