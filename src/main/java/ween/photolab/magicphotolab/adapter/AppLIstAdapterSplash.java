/*
 * Binds a list of promoted apps to a RecyclerView. Each row inflates the row_app layout, shows the
 * app's name, loads its icon address with Glide, and opens the app's store page on tap. The
 * adapter keeps the list reference it was given and reads it on every bind and count.
 */
package ween.photolab.magicphotolab.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ween.photolab.magicphotolab.R;
import ween.photolab.magicphotolab.model.AppList;

/**
 * A grid cell for each promoted app: its icon and name. A tap opens the app's store page.
 */
public class AppLIstAdapterSplash extends RecyclerView.Adapter<AppLIstAdapterSplash.ViewHolder> {

    private final Context context;
    private final ArrayList<AppList> appLists;

    public AppLIstAdapterSplash(Context context, ArrayList<AppList> appLists) {
        this.context = context;
        this.appLists = appLists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppList app = appLists.get(position);
        holder.txtAppName.setText(app.appName);
        Glide.with(context).load(app.appIcon).into(holder.ivAppIcon);
        // The listener is set again on each bind, so a recycled row opens the app it now shows,
        // not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName)));
                } catch (ActivityNotFoundException e) {
                    // When nothing on the device can open the address, startActivity throws and a
                    // toast is shown instead of a crash.
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return appLists.size();
    }

    /**
     * Finds the icon and name views once per inflated row, so binds do not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivAppIcon;
        final TextView txtAppName;

        ViewHolder(View itemView) {
            super(itemView);
            ivAppIcon = (ImageView) itemView.findViewById(R.id.ivAppIcon);
            txtAppName = (TextView) itemView.findViewById(R.id.txtAppName);
        }
    }
}
