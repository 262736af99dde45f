import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Конвертер.
 *
 */

public final class LangFileConverterForm  implements CommandListener {

    public int      selectedMode;
    private Form    form;

    private TextField  sourcePathField = new
        TextField("Шлях до файлу", "file:///c:/other/", 100, TextField.ANY);

    private TextField  targetDirField = new
        TextField("Зберегти в папку", "file:///c:/other/", 100, TextField.ANY);

    private ChoiceGroup   modeChoice = new
        ChoiceGroup("Тип конвертації:",Choice.EXCLUSIVE);

    private Command   exitCommand    = new Command("Вихід", Command.BACK, 0);

    private Command   convertCommand = new Command("Ok",   Command.OK,   0);

    public   String   sourcePath,
                      targetDir;

    /**
     * Конструктор.
     */
    public LangFileConverterForm() {

        form = new Form( "Пер. converter.example" );

        form.append(sourcePathField);
        form.append(targetDirField);
        form.addCommand(convertCommand);
        form.addCommand(exitCommand);

        modeChoice.append("Lang=>Text",null);
        modeChoice.append("Text=>Lang",null);

        form.append(modeChoice);

        form.setCommandListener(this); // форма сама обрабатывает команды

        LangConverter.dsp.setCurrent(form); // делаем данную форму активной

    }

    /**
     * Exit is checked separately from convert. Only the form's Ok command starts a conversion.
     */
    final public void commandAction(Command c, Displayable s)
        {

            if(c == exitCommand) LangConverter.midlet.destroyApp(true);

            if(s == form && c == convertCommand)
            {
             sourcePath            = sourcePathField.getString();
             targetDir             = targetDirField .getString();
             // The index follows the append order: 0 is Lang=>Text and 1 is Text=>Lang. Any other
             // value leaves isOk at 0, which reports an error.
             selectedMode          = modeChoice     .getSelectedIndex();

             int isOk              = 0; // готов - ли процесс без ошибок

             switch (selectedMode)
                   {
                    case 0: isOk = convertLangToText(sourcePath ,targetDir);
                            break;

                    case 1: isOk = convertTextToLang(sourcePath ,targetDir);
                            break;

                   }

            // After one run the form keeps only the result text and the exit command.
            form.deleteAll(); // чистим форму
            form.removeCommand(convertCommand);

            if (isOk != 0) form.append("\nГотово!");
            else           form.append("\nПомилка!");

            LangConverter.dsp.setCurrent(form); // делаем данное меню активным
            }

        }

    private int convertLangToText(String sourcePath , String targetDir)
        {
        int      isOk         =  1; // готов - ли процесс без ошибок

        String   sourceFile   , // название исходного файла
                 targetFile   ; // название результирующего файла

        int      index        ;
        sourceFile            = sourcePath;
        // вырываем название файла
        if ( (index = sourceFile.lastIndexOf('/')) >= 0  )
             sourceFile       = sourceFile.substring(index + 1);
        if ( (index = sourceFile.lastIndexOf(':' )) >= 0  )
             sourceFile       = sourceFile.substring(0,index);
        targetFile            = sourceFile+ ".txt";

                   FileConnection sourceFileConnection;
                   FileConnection targetFileConnection;

                   String         dataString [];
                   boolean        notEOF;
                   int            lineIndex;

        try {      // открываем соединение с исходным файлом
                   sourceFileConnection = (FileConnection)
                   Connector.open (sourcePath,    Connector.READ);

                   // открываем соединение с результирующим файлом
                   targetFileConnection = (FileConnection)
                   Connector.open (targetDir+targetFile);

                   // A directory with the target name is deleted; an existing file of that name
                   // is emptied, so no old bytes stay after the new output.
                   if (targetFileConnection.exists ())

                   if  (targetFileConnection.isDirectory ())
                        targetFileConnection.delete();

                   if (!targetFileConnection.exists ())
                        targetFileConnection.create ();
                   else targetFileConnection.truncate (0);


                   DataInputStream   dataIn  =
                   sourceFileConnection.openDataInputStream();
                   DataOutputStream  dataOut =
                   targetFileConnection.openDataOutputStream();


    // очищаем буфер строк
          dataString = new String [10000];

               // The buffer holds at most 10000 records. One more throws, and the run reports an
               // error.
               notEOF = true ;
                lineIndex  = 0    ;

// читаем построчно и записываем в результирующий файл
   do { try {
            // читаем строку
            dataString [lineIndex] = dataIn.readUTF();

            // Each record becomes one line ended by byte 10; see writeEncodedLine.
            writeEncodedLine(dataString [lineIndex],dataOut);
            lineIndex++;
            }

            // если исключение - значит конец файла.
      catch (EOFException e)
            {    // закрываем соединения с файлами

       // Reading ends normally at EOFException, which is also where the streams are closed.
       notEOF = false;      // указываем на больше не читать строки

       dataOut.close ();
       targetFileConnection.close ();

       dataIn .close ();
       sourceFileConnection.close ();

       }

      } while (notEOF);

    } catch (Exception e) { isOk = 0;

                                 // область перехвата ошибок

                             }

      return isOk;
    } // convertLangToText

    private static int convertTextToLang(String sourcePath , String targetDir)
        {
        int      isOk         =  1; // готов - ли процесс без ошибок

        String   sourceFile   , // название исходного файла
                 targetFile   ; // название результирующего файла

        int      index        ;
        sourceFile            = sourcePath;
        // вырываем название файла
        if ( (index = sourceFile.lastIndexOf('/')) >= 0  )
             sourceFile       = sourceFile.substring(index + 1);
        if ( (index = sourceFile.lastIndexOf(':' )) >= 0  )
             sourceFile       = sourceFile.substring(0,index);
        targetFile            = sourceFile + ".lang";

                   FileConnection sourceFileConnection;
                   FileConnection targetFileConnection;

                   String         dataString;
        try {      // открываем соединение с исходным файлом
                   sourceFileConnection = (FileConnection)
                   Connector.open (sourcePath,    Connector.READ);

                   // открываем соединение с результирующим файлом
                   targetFileConnection = (FileConnection)
                   Connector.open (targetDir+targetFile);

                   if (targetFileConnection.exists ())

                   if  (targetFileConnection.isDirectory ())
                        targetFileConnection.delete();

                   if (!targetFileConnection.exists ())
                        targetFileConnection.create ();
                   else targetFileConnection.truncate (0);

                   // Reading stops after fileSize bytes, so an empty source gives an empty .lang
                   // file.
                   int   fileSize =  (int)
                   sourceFileConnection.fileSize ();


                   DataInputStream   dataIn  =
                   sourceFileConnection.openDataInputStream();
                   DataOutputStream  dataOut =
                   targetFileConnection.openDataOutputStream();

                   int  seek=0;
                   char dataChar;
                   int  readByte;

    // чистим dataString
          dataString = "";

// читаем построчно и перекодируем
   while(seek < fileSize) {

   // Reads one line up to '\n' or end of file. Each pass of the outer loop writes one record, so a
   // last line without '\n' is still written.
   while((readByte = dataIn.read()) != -1) {
     dataChar = (char) readByte;
     seek++;
         // Bytes 192..255 are shifted up by 848, so 192 becomes 1040 and 255 becomes 1103.
         // writeEncodedLine subtracts the same 848.
         if (dataChar>=192 && dataChar <=255)
             dataChar +=848;
             if (dataChar =='\n')
                 {
                 break;}
             // A '\r' stays inside the record as '\n', so it is a line break within one string.
             // writeEncodedLine turns it back into 13.
             if (dataChar =='\r')
                 {dataChar =  '\n';
                 dataString += dataChar;
                 continue;}


             dataString += dataChar;
    }

            // writeUTF fails on more than 65535 encoded bytes, which makes the whole run report an
            // error.
            dataOut.writeUTF(dataString);
            dataString = "";
     }

            dataOut.close ();
            targetFileConnection.close ();
            dataIn .close ();
            sourceFileConnection.close ();

    } catch (Exception e) { isOk = 0;

                                 // область перехвата ошибок

                             }

      return isOk;
    } // convertTextToLang

    /**
     * Writes each char as one byte, then a trailing 10. Chars above 255 lose 848, so 1040 becomes
     * 192, and the byte cast keeps only the low eight bits. A write error is printed and passed on,
     * so the caller reports an error.
     */
    private static void writeEncodedLine (String line,
             DataOutputStream dataOut) throws IOException
     {try {
       int i      =0;
       char ch    ;

       byte[] dataByte = new byte [line.length()+1];

        for (i=0;i< dataByte.length -1; i++)
       {
        if ((ch = line.charAt(i)) > 255 )
             dataByte[i] = (byte) (ch - 848);
        else
             dataByte[i] = (byte) ch;

        // An embedded '\n' is written as 13 so it does not split the record into two lines.
        if (ch == '\n') dataByte[i] = 13;
       }

        dataByte [line.length()] = 10;
        dataOut.write (dataByte,0 ,dataByte.length);


      }

    catch (IOException e)
        {
        e.printStackTrace();
        throw e;
        }     }
}
