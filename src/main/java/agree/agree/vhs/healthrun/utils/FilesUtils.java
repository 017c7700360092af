/*
 * Saves and loads questionnaire answers in the app's private files directory, and converts Integer
 * lists to and from Base64 text through Java serialization. Every answer file name is built as
 * type + version + "Answer" + (assessmentId - 1), ending in ".txt" for the plain answer string or
 * "Entity.txt" for a serialized AnswerEntity list. The version comes from the PreferenceUtils key
 * "happinessVersion", or "---" if unset, so a reader finds a writer's file only with the same
 * type, version and assessment id. Readers return null instead of throwing, and writers delete a
 * non-empty old file before writing.
 */
package agree.agree.vhs.healthrun.utils;

import agree.agree.vhs.healthrun.bean.AllEntity;
import agree.agree.vhs.healthrun.bean.AnswerEntity;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class FilesUtils {

    /**
     * Closes a stream from the finally blocks below; a null stream is skipped and a close failure
     * is only printed, so it cannot replace the method's own result.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从文件夹中读取问卷一的答案
     */
    public static String[] getAnswer1FromFilesDir(Context context, AllEntity.AssessmentBean assessmentBean, String type) {
        String version = PreferenceUtils.getString(context, "happinessVersion", "---");
        // With type "A", a stored version "2" and assessmentId 1 the file is "A2Answer0.txt"; with
        // no stored version it is "A---Answer0.txt".
        File answer1 = new File(context.getFilesDir(), type + version + "Answer" + (assessmentBean.assessmentId - 1) + ".txt");
        // A missing or zero-length file falls through to the null return, and a non-empty file
        // means readLine below yields at least an empty line, not null.
        if (answer1.exists() && answer1.length() > 0) {
            try {
                FileInputStream fin;
                fin = new FileInputStream(answer1);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
                String temp = null;
                // Only the first line is read, since the writer puts all answers on one line with
                // no separator.
                temp = reader.readLine();
                List<String> dataList = new ArrayList<>();
                // Each character becomes one answer, matching writeAnswer1ToFilesDir, which writes
                // "n" for a null; "1n3" reads back as {"1", "n", "3"}, and a stored value "12"
                // would come back as two entries.
                for (int i = 0; i < temp.length(); i++) {
                    dataList.add(String.valueOf(temp.charAt(i)));
                }
                String[] answer = dataList.toArray(new String[dataList.size()]);
                fin.close();
                return answer;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 读取assets下的文件
     */
    public static String getAssestFile(Context context, String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            InputStreamReader inputReader;
            inputReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;
            String Result = "";
            // Each line, the last one included, gets a "\n" appended, so an asset holding "a\nb"
            // is returned as "a\nb\n".
            while (null != (line = bufReader.readLine())) {
                Result += line;
                Result += "\n";
            }
            return Result;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike; after an IOException the method returns null.
            closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * 将list转String
     *
     * @throws IOException
     */
    public static String list2String(List<Integer> list) throws IOException {
        // 实例化一个ByteArrayOutputStream对象，用来装载字节数据。
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // 然后将得到的字符数据装载到ObjectOutputStream
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                byteArrayOutputStream);
        // writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
        objectOutputStream.writeObject(list);
        // 最后，用Base64.encode将字节文件转换成Base64编码，并以String形式返回
        String listString = new String(Base64.encode(
                byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        objectOutputStream.close();
        return listString;
    }

    /**
     * 从文件夹中读取问卷一自定义实体类列表
     */
    public static List<AnswerEntity> readAnswer1EntityListFromFilesDir(Context context, AllEntity.AssessmentBean assessmentBean, String type) {
        String version = PreferenceUtils.getString(context, "happinessVersion", "---");
        // Same naming as the plain answer file but ending in "Entity.txt", so the example above
        // gives "A2Answer0Entity.txt".
        File answer1 = new File(context.getFilesDir(), type + version + "Answer" + (assessmentBean.assessmentId - 1) + "Entity.txt");
        if (answer1.exists() && answer1.length() > 0) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(answer1);
                ObjectInputStream objectInputStream = new ObjectInputStream(fin);
                // The cast is unchecked: the stored object must be the list written by
                // writeAnswer1EntityListToFilesDir, otherwise an exception is printed and null
                // returned.
                List<AnswerEntity> answerEntityList = (List<AnswerEntity>) objectInputStream.readObject();
                fin.close();
                objectInputStream.close();
                return answerEntityList;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Closes the file even when readObject throws; after a normal return the stream is
                // already closed and a second close on it does nothing.
                closeQuietly(fin);
            }
        }
        return null;
    }

    /**
     * 将String转list
     *
     * @throws StreamCorruptedException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static List<Integer> string2List(String listString)
            throws StreamCorruptedException, IOException, ClassNotFoundException {
        // Reverses list2String, decoding with the same DEFAULT flag, so the line breaks that flag
        // adds are accepted. Text not made by list2String can throw StreamCorruptedException or
        // ClassNotFoundException to the caller, and a null string throws on getBytes.
        byte[] decode = Base64.decode(listString.getBytes(), Base64.DEFAULT);
        // 构造ByteArrayInputStream对象
        ByteArrayInputStream inputStream = new ByteArrayInputStream(decode);
        // 构造ObjectInputStream，这个过程有可能出现数据流的错误
        ObjectInputStream inputStream2 = new ObjectInputStream(inputStream);
        List<Integer> list2 = (List<Integer>) inputStream2.readObject();
        inputStream2.close();
        return list2;
    }

    /**
     * 向文件夹中写入问卷一自定义实体类list
     */
    public static boolean writeAnswer1EntityListToFilesDir(Context context, List<AnswerEntity> answer1Entities, AllEntity.AssessmentBean bean, String type) {
        String version = PreferenceUtils.getString(context, "happinessVersion", "---");
        File file = new File(context.getFilesDir(), type + version + "Answer" + (bean.assessmentId - 1) + "Entity.txt");
        // An existing non-empty file is deleted first so the new list replaces it.
        if (file.exists() && file.length() > 0) {
            file.delete();
        }
        File answer1 = new File(context.getFilesDir(), type + version + "Answer" + (bean.assessmentId - 1) + "Entity.txt");
        // After the delete the length is 0; if the delete failed the old file stays and the method
        // returns false. An existing but empty file is truncated and reused by FileOutputStream.
        if (answer1.length() <= 0) {
            FileOutputStream fou;
            try {
                fou = new FileOutputStream(answer1);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fou);
                objectOutputStream.writeObject(answer1Entities);
                fou.close();
                objectOutputStream.close();
                // true is returned only after writeObject completed; any IOException leads to the
                // false return.
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 向文件夹中写入问卷一答案
     */
    public static void writeAnswer1ToFilesDir(Context context, String[] answer1, AllEntity.AssessmentBean bean, String type) {
        String version = PreferenceUtils.getString(context, "happinessVersion", "---");
        // Removes an old non-empty answer file for this type, version and assessment, as the
        // entity writer does.
        if (new File(context.getFilesDir(), type + version + "Answer" + (bean.assessmentId - 1) + ".txt").exists() && new File(context.getFilesDir(), type + version + "Answer" + (bean.assessmentId - 1) + ".txt").length() > 0) {
            new File(context.getFilesDir(), type + version + "Answer" + (bean.assessmentId - 1) + ".txt").delete();
        }

        File file = new File(context.getFilesDir(), type + version + "Answer" + (bean.assessmentId - 1) + ".txt");
        if (file.length() <= 0) {
            FileOutputStream fou;
            try {
                fou = new FileOutputStream(file);
                StringBuffer stringBuffer = new StringBuffer();
                // Answers are joined without separators and each null becomes "n", so {"1", null,
                // "3"} is stored as "1n3" for the reader to split per character.
                for (String value : answer1) {
                    if (value == null) {
                        stringBuffer.append("n");
                    } else {
                        stringBuffer.append(value);
                    }
                }
                // Encodes with the platform default charset, as the reader's InputStreamReader
                // decodes; failures are only printed and the caller gets no result.
                fou.write(stringBuffer.toString().getBytes());
                fou.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
