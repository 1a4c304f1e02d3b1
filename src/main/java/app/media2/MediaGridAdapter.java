/*
 * Builds grid cells for a list of MediaItem2 objects, sizing icon and caption from PlaybackHelper
 * and colouring the caption from the album text colour setting. The caption is the item's
 * displayName unless that is empty or the "$$" marker, and the icon comes from a shared promo
 * thumbnail, the item's own drawable, or an image Glide loads from the item's path.
 */
package app.media2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zallaren.surevideo.R;

import com.bumptech.glide.request.RequestOptions;
import app.license.LicenseManager;
import app.license.PlaybackHelper;
import app.media.SureVideoSettings;
import app.mediaview.AlbumFragment;
import app.settings.AppHelper;

import java.io.File;
import java.util.List;

public  final class MediaGridAdapter extends ArrayAdapter 
{

    LayoutInflater inflater;

    public MediaGridAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
  

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and the recycled convertView is discarded, so each
        // cell is built from scratch.
        convertView = inflater.inflate(R.layout.grid_row_items,null);

        LinearLayout rl = (LinearLayout) convertView.findViewById(R.id.grid_row);
        ImageView iView = (ImageView) convertView.findViewById(R.id.icon);
        int iconSize = PlaybackHelper.computeIconSize(getContext());
        iView.getLayoutParams().width = iconSize;
        iView.getLayoutParams().height = iconSize;
        TextView text = (TextView) convertView.findViewById(R.id.text);
        // Text size is the computed font size divided by 2.5, in pixels, while the caption height
        // is the full font size; for a font size of 50 the text is 20 px in a 50 px tall field.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (  PlaybackHelper.computeFontSize(getContext()) / 2.5f ));
        text.getLayoutParams().height = PlaybackHelper.computeFontSize(getContext());
        text.setTextColor(PlaybackHelper.colorFromIndex(((SureVideoSettings.getInstance().getAlbumTextColor()))));
        String name = null;
        MediaItem2 item = (MediaItem2) getItem(position);

        // "$$" is the marker ThumbnailLoadTask stores when an item has no distinct original path,
        // so the file name is shown instead.
        if(AppHelper.isEmptyString(item.displayName) || item.displayName.equals("$$"))
            name = item.name;
        else
            name = item.displayName;
        text.setText(name);

        if(AlbumFragment.hasTrialFile){
            rl.setBackgroundColor(Color.BLACK);
        }else{
            rl.setBackgroundColor(Color.TRANSPARENT);
        }

        // With the promo flag set, every cell shows the same decoded thumbnail file, scaled to the
        // screen size, in place of the item's icon.
        if(AlbumFragment.hasPromoFile){
            File thumbFile  = new File(LicenseManager.thumbnailPath);
            iView.setImageBitmap(PlaybackHelper.decodeScaledFile(new File(PlaybackHelper.decodeUrl(thumbFile.getAbsolutePath())),SureVideoSettings.screenWidth,SureVideoSettings.screenHeight));
        }else{

            // Image files are stored with no icon, so they take the branch that loads the picture
            // from the item path.
            if (item.icon != null) {
                iView.setImageDrawable(item.icon);
            } else {
                Glide.with(getContext())
                        .load(item.path)
                        .apply(new RequestOptions())
                        .into(iView);
            }

        }

        return convertView;

    }

}
