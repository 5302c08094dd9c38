package com.ixtelor;

/**
 * Activity with no UI. Shares today's extra message (gotas_dd-MM-yyyy.mp3.extramsg.txt) as text
 * through a chooser; when the file is missing, starts DownloadExtraMessageActivity.
 */
public class ShareDailyMessageActivity extends ShareTextActivity {

    @Override
    protected String fileSuffix() {
        return ".mp3.extramsg.txt";
    }

    @Override
    protected Class<?> downloadActivity() {
        return DownloadExtraMessageActivity.class;
    }

    @Override
    protected String chooserTitle() {
        return "Compartilhar Mensagem do Dia com:";
    }
}
