/*
 * Shows a grid of pictures named relative to one folder and loads each bitmap through
 * BitmapLoader. Tapping a cell opens SharePictureActivity with the picture's path and the action
 * id. Each image view is tagged with its full path, and the load callback finds the view in the
 * grid by that tag. A result that arrives after the cell was reused for another picture therefore
 * does not land on it. Cell sizes reported by the image views go into one shared Point that is
 * passed to every load.
 */
package velravo.vhs.healthrun.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.SharePictureActivity;
import velravo.vhs.healthrun.widget.BitmapLoader;
import velravo.vhs.healthrun.widget.MyImageView;

public class PictureGridAdapter extends BaseAdapter implements View.OnClickListener
{
    private Context                 context;
    private GridView                gridView;

    private LayoutInflater          inflater;
    private ArrayList<String>       pictures;
    private String                  folder;
    private String                  actionId;
    /**
     * Starts at 0 by 0 and holds the size most recently reported by any cell, so loads requested
     * before the first measurement get zero dimensions.
     */
    private Point                   imageSize = new Point(0, 0);

    public PictureGridAdapter(Context context, GridView gridView, String folder, String actionId)
    {
        this.context = context;
        this.gridView = gridView;
        this.folder = folder;
        this.actionId = actionId;

        inflater = LayoutInflater.from(context);
        pictures = new ArrayList<String>();
    }

    /**
     * Null or empty lists are ignored. Passing notifyNow as false lets a caller append several
     * batches and refresh once.
     */
    public void addPictures(ArrayList<String> pictures, boolean notifyNow)
    {
        if (pictures != null && pictures.size() > 0)
        {
            this.pictures.addAll(pictures);
            if (notifyNow)
                this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return pictures != null ? pictures.size() : 0;
    }

    @Override
    public Object getItem(int i)
    {
        return pictures.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        String imageName = (String) getItem(i);
        // Builds the full path: folder "/a" and name "b.jpg" give "/a/b.jpg". This path is both
        // the load key and the view tag.
        final String path = folder + "/" + imageName;

        PictureViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.picture_item, null);
            holder = new PictureViewHolder();
            holder.image = (MyImageView) convertView.findViewById(R.id.iv_picture_item);
            // The adapter itself handles clicks for every cell, and onClick reads the path back
            // from the view's tag.
            holder.image.setOnClickListener(this);
            holder.image.setOnMeasureListener(new MyImageView.OnMeasureListener()
            {
                @Override
                public void onMeasured(int width, int height)
                {
                    imageSize.set(width, height);
                }
            });
            convertView.setTag(holder);
        }
        else
        {
            holder = (PictureViewHolder) convertView.getTag();
            // A reused cell shows the placeholder at once, so the previous picture is not shown
            // while the new one loads.
            holder.image.setImageResource(R.drawable.friends_sends_pictures_no);
        }

        holder.image.setTag(path);
        Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(path, imageSize, new BitmapLoader.BitmapLoadListener()
        {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String path)
            {
                ImageView imageView = (ImageView)gridView.findViewWithTag(path);
                if(bitmap != null && imageView != null)
                {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });

        // A non-null bitmap from loadBitmap is shown at once. Otherwise the placeholder stays
        // until the callback, if it runs, sets the image.
        if (bitmap != null)
            holder.image.setImageBitmap(bitmap);
        else
            holder.image.setImageResource(R.drawable.friends_sends_pictures_no);

        return convertView;
    }

    @Override
    public void onClick(View view)
    {
        int source = view.getId();
        // Only taps on the picture image view start the activity; the tag holds the path set
        // during that view's last bind.
        if(source == R.id.iv_picture_item)
        {
            Intent intent = new Intent();
            intent.putExtra("picture_path", String.valueOf(view.getTag()));
            intent.putExtra("action_id", actionId);
            intent.setClass(context, SharePictureActivity.class);
            context.startActivity(intent);
        }
    }

    public static class PictureViewHolder
    {
        public MyImageView image;
    }
}
