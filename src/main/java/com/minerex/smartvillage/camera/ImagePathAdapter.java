/*
 * Adapter for the file names of one folder: each item is shown by loading mDirPath plus a slash
 * plus the name into the row's image. Tapping an image returns that single path to the calling
 * screen rather than opening anything.
 */
package com.minerex.smartvillage.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.minerex.smartvillage.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePathAdapter extends BaseListAdapter<String> {
    private String mDirPath;
    Context mContext;
    Activity mActivity;

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        mOnPhotoClickListener = onPhotoClickListener;
    }

    private OnPhotoClickListener mOnPhotoClickListener;

    public ImagePathAdapter(Context context, List<String> fileNames, int itemLayoutId,
                            String dirPath, Activity activity) {
        super(context, fileNames, itemLayoutId);
        this.mDirPath = dirPath;
        this.mContext=context;
        this.mActivity = activity;
    }

    @Override
    public void convert(ViewHolder viewHolder, final String item) {
        viewHolder.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);
        final ImageView imageView = viewHolder.getView(R.id.id_item_image);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                ArrayList<String> photos = new ArrayList<>();
                photos.add(mDirPath + "/" + item);
                // The result carries a one-element list under "photos" with result code 100, then
                // the host activity closes, so its caller's onActivityResult receives the picked
                // path.
                intent.putStringArrayListExtra("photos", photos);
                mActivity.setResult(100, intent);
                mActivity.finish();
            }
        });
    }
}
