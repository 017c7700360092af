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
        // Lines are read back joined by "\n", without the line break that saveFile adds at the end.
        // Any exception, including a missing file, returns whatever was
        // gathered so far, often "".
        StringBuffer sb =new StringBuffer();
        try {
            FileInputStream fi =context.openFileInput(fileName);
            Scanner scan =new Scanner(fi);
            String sep = "";
            while (scan.hasNextLine()) {
                sb.append(sep).append(scan.nextLine());
                sep = "\n";
            }
            scan.close();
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
            // MODE_PRIVATE replaces the existing content with fileStr plus a line break.
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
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
