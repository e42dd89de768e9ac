/*
 * Popup list of image folders: each row shows a folder's name, its first image as a thumbnail
 * loaded through ViewHolder.setImageByUrl, and its image count, and a row tap passes the matching
 * ImageFolder to the registered OnDirSelectedListener. The rows and the tap lookup both read the
 * items list handed to the base class, so row position and list index agree.
 */
package com.minerex.smartvillage.camera;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minerex.smartvillage.R;

import java.util.List;

public class FolderPopupWindow extends BasePopupWindow<ImageFolder> {

    private ListView mListDir;
    private OnDirSelectedListener mOnDirSelectedListener;

    public FolderPopupWindow(int width, int height, List<ImageFolder> list, View parent) {
        super(parent, width, height, true, list);
    }

    @Override
    public void initViews() {
        mListDir = (ListView) findView(R.id.id_list_dir);
        mListDir.setAdapter(new BaseListAdapter<ImageFolder>(context, items, R.layout
                .camera_list_dir_item) {
            @Override
            public void convert(ViewHolder holder, ImageFolder folder) {
                holder.setText(R.id.id_dir_item_name, folder.getName());
                holder.setImageByUrl(R.id.id_dir_item_image,
                        folder.getFirstImagePath());
                // The count is joined with a fixed suffix to form the row text.
                holder.setText(R.id.id_dir_item_count, folder.getImageCount()
                        + "张");
            }
        });
    }

    public void setOnDirSelectedListener(OnDirSelectedListener listener)
    {
        this.mOnDirSelectedListener = listener;
    }

    @Override
    protected void applyOptions(Object... options) {
    }

    @Override
    public void initEvents() {
        mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnDirSelectedListener != null)
                {
                    // Position indexes the same items list the adapter was built from; with no
                    // listener set, taps are ignored.
                    mOnDirSelectedListener.onDirSelected(items.get(position));
                }
            }
        });
    }

    @Override
    public void initData() {
    }

    public interface OnDirSelectedListener
    {
        void onDirSelected(ImageFolder folder);
    }
}
