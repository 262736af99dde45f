import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Конвертер текстовых файлов в файлы 
 * с расширением .lang и обратно.
 */
public class LangConverter extends MIDlet
{
    /**
     * Set in the constructor so the form can reach destroyApp through it.
     */
    public  static LangConverter midlet           = null;
    public  static Display       dsp              = null;

    public LangConverter()
    {
        midlet = this;
    }

 /**
  * Запуск программы.
  */
         public         void startApp ()
         {
                                      // проверяем, получен ли дисплей
                    if (dsp == null) dsp = Display.getDisplay(this);

                     // Every start builds a fresh form and makes it current.
                     new LangFileConverterForm();
         }

      public  void pauseApp() { } 

      public  void destroyApp(boolean unconditional)
        {
        notifyDestroyed();
        }
}
