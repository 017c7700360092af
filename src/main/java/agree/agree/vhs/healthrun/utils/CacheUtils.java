package agree.agree.vhs.healthrun.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Scanner;

public class CacheUtils {

    //读取文件数据
    public static String readFile(Context context, String fileName) {
        // Scanner.next splits on whitespace and the tokens are joined with no separator, so "a
        // b\nc" reads back as "abc". Any exception, including a missing file, returns whatever was
        // gathered so far, often "".
        StringBuffer sb =new StringBuffer();
        try {
            FileInputStream fi =context.openFileInput(fileName);
            Scanner scan =new Scanner(fi);
            while (scan.hasNext()) {
                sb.append(scan.next());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    //储存数据到文件中
    public static void saveFile(Context context, String fileName, String fileStr) {
        FileOutputStream fileOutputStream = null;
        PrintStream printStream =null;
        try {
            // MODE_APPEND adds fileStr plus a line break after the existing content instead of
            // replacing it.
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_APPEND);
            printStream =new PrintStream(fileOutputStream);
            printStream.println(fileStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream !=null) {
                try {
                    fileOutputStream.close();
                    printStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
