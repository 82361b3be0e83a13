/*
 * Shows note folders as checkbox rows with the folder name, note count and creation time. getView
 * reuses each row's views through the ViewHodler stored in its tag. It then ties the row's
 * checkbox to the folder at that position, so ticking a box changes the NoteFolder in the caller's
 * list directly.
 */
package com.ixneren.etextbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixneren.etextbook.R;
import com.ixneren.etextbook.model.NoteFolder;

import java.util.List;

/**
 * 未存档
 *
 * Lists note folders with a checkbox per row. Checking a row writes straight into that
 * folder's NoteFolder object, so selections are read back from the list passed in.
 */
public class ReaderNoteSaveArchive extends BaseAdapter {
    private Context mContext;
    private List<NoteFolder> mNoteFolderList;

    public ReaderNoteSaveArchive(Context mContext, List<NoteFolder> NoteFolderList) {
        this.mContext = mContext;
        this.mNoteFolderList = NoteFolderList;
    }

    @Override
    public int getCount() {
        return mNoteFolderList.size();
    }

    @Override
    public Object getItem(int i) {
        return mNoteFolderList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart; callers must work by position.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler Holder;
        if (view == null) {
            Holder = new ViewHodler();
            view = View.inflate(mContext, R.layout.menu_note_nontearchive_item, null);
            Holder.Cb = (CheckBox) view.findViewById(R.id.menu_note_notearchive_cb);
            Holder.Num = (TextView) view.findViewById(R.id.menu_note_Folder_Num);
            Holder.NoteFolder = (TextView) view.findViewById(R.id.menu_note_Folder_Name);
            Holder.Time = (TextView) view.findViewById(R.id.menu_note_Folder_time);
            view.setTag(Holder);
        } else {
            Holder = (ViewHodler) view.getTag();
        }
        // Final so the anonymous listener below can capture this row's folder; each bind captures
        // whichever folder now owns the recycled row.
        final NoteFolder noteFolder = mNoteFolderList.get(i);
        // detach the recycled row's listener so it does not update the previous folder
        Holder.Cb.setOnCheckedChangeListener(null);
        // The checked state is restored from the model on every bind because a reused row still
        // shows the previous folder's state; no listener is attached yet, so this call writes
        // nothing back.
        Holder.Cb.setChecked(noteFolder.getIsSelected());
        Holder.NoteFolder.setText(noteFolder.getFodlerName());
        Holder.Num.setText("笔记共 : " + noteFolder.getNoteNum() + "条");
        Holder.Time.setText(noteFolder.getCreateTime());

        // A fresh listener is made on each bind and attached only after setChecked, so only user
        // toggles reach setIsSelected.
        CompoundButton.OnCheckedChangeListener sCheckedLisener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                noteFolder.setIsSelected(b);
            }
        };
        Holder.Cb.setOnCheckedChangeListener(sCheckedLisener);
        return view;
    }


    /**
     * Caches the row's four child views so recycled rows skip findViewById.
     */
    static class ViewHodler {
        CheckBox Cb;
        TextView Num;
        TextView NoteFolder;
        TextView Time;
    }

}
