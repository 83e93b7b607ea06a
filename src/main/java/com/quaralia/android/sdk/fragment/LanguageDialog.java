package com.quaralia.android.sdk.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quaralia.android.sdk.R;
import com.quaralia.android.sdk.activity.BaseActivity;
import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.android.sdk.app.WorBase;
import com.quaralia.android.sdk.utils.LanguageModel;

import fr.teltaria.lib.application.DeviceData;
import fr.teltaria.lib.fragment.DialogListV4Fragment;
import fr.teltaria.lib.list.AdapterViewProvider;
import fr.teltaria.lib.utils.UtilsString;

import java.io.Serializable;
import java.util.List;

/**
 * Un Dialog pour indiquer la langue
 */
public class LanguageDialog extends DialogListV4Fragment<LanguageModel> implements AdapterView.OnItemClickListener {

    private LanguageChangeListener listener;

    @Override
    protected AdapterViewProvider getAdapterCellBuilder() {
        // A new TextView is built for every row and convertView is never reused. The padding is 20
        // dp converted to pixels on each side.
        return new AdapterViewProvider() {

            @Override
            public View getCell(int position, Object id, int viewType, View convertView, ViewGroup parent) {
                LanguageModel lang = adapter.getTypedItem(position);
                TextView tv = new TextView(getActivity());
                int dp20 = DeviceData.get().dipToPixels(20);
                tv.setPadding(dp20, dp20, dp20, dp20);
                tv.setTextSize(14);
                tv.setTextColor(Color.BLACK);
                tv.setText(lang.getName());
                tv.setBackgroundResource(R.drawable.cell_lang_color);
                return tv;
            }
        };
    }

    public interface LanguageChangeListener {
        void onLangChanged(LanguageModel selection);
    }

    public void setListener(LanguageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
        // Dismisses first, then sends the change tag, which goes out even when no listener is set.
        getDialog().dismiss();
        LanguageModel lang = adapter.getTypedItem(position);
        TagQuaraliaManager.get().sendChangedLanguage();
        if (listener != null)
            listener.onLangChanged(lang);
    }

    /**
     * languageModels must be a Serializable List implementation such as ArrayList, or the cast
     * throws. The listener is kept only in a field, not in the arguments bundle.
     */
    public static void openMe(BaseActivity activity, List<LanguageModel> languageModels, LanguageChangeListener listener) {
        Bundle args = new Bundle();
        args.putSerializable("LANGUAGES", (Serializable) languageModels);

        LanguageDialog f = new LanguageDialog();
        f.setArguments(args);
        f.show(activity.getSupportFragmentManager(), "LanguageDialog");
        f.setListener(listener);
    }

    @Override
    protected String getTitle() {
        // Fallback title, used when no base is loaded or its menu language label is empty.
        String res = "Choose your edition";
        WorBase base = WorBase.dingBase();
        if (base != null && UtilsString.isNullOrEmpty(base.menu.language) == false) {
            res = base.menu.language;
        }
        return res;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_choose_language;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // listView and adapter are used only after super.onCreateDialog. Rows come from the app's
        // available languages, and opening the dialog also sends the language screen tag.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.listView.setOnItemClickListener(this);
        this.adapter.setDatas(QuaraliaSdkApp.get().getAvailableLanguages());

        TagQuaraliaManager.get().sendLanguageScreen();

        return dialog;
    }

}
