/*
 * Shows a list of ResolveInfo entries as cards with the app's label and icon, a share button and
 * an extract button. Share sends the app's APK through this app's FileProvider in a chooser.
 * Extract looks up the package version and passes the APK file, label and version to
 * OnCardClickListener.onBackupClick. A long click hands the entry to OnLongClickListener.
 * notifyAdapterDataSetChanged clears markedPosArray before a full rebind. Icon and plain card
 * clicks are bound to empty handlers.
 */
package de.ixdalia.sysinfo2.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import de.ixdalia.sysinfo2.IO.FileManager;
import de.ixdalia.sysinfo2.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class AppRecyclerAdapter extends RecyclerView.Adapter {

    private final OnCardClickListener listener;
    private final OnLongClickListener longClickListener;
    private final OnImageClickListener onImageClickListener;

    /**
     * Flags keyed by adapter position. In this class they are only read and cleared.
     */
    private final SparseBooleanArray markedPosArray;
    private ArrayList<ResolveInfo> markedCards;
    private ArrayList<ResolveInfo> dataSet;

    private final Context context;

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {


        public CardView currentCard;

        public ViewHolder(CardView v) {
            super(v);
            currentCard = v;
        }
    }


    /**
     * dataSet is stored as the caller's own list object, so later changes the caller makes show up
     * after a notify call.
     */
    public AppRecyclerAdapter(ArrayList<ResolveInfo> dataSet, OnCardClickListener listener,
                              OnLongClickListener longClickListener, OnImageClickListener onImageClickListener, Context context) {

        this.dataSet = dataSet;
        this.listener = listener;
        this.longClickListener = longClickListener;
        this.onImageClickListener = onImageClickListener;
        markedCards = new ArrayList<>();
        markedPosArray = new SparseBooleanArray();
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        // create a new view
        CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_cards, parent, false);

        return new AppRecyclerAdapter.ViewHolder(cv);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        final ViewHolder viewHolder = (ViewHolder) holder;

        final ImageView appIconView = viewHolder.currentCard.findViewById(R.id.appIconPic);
        final Button shareButton = viewHolder.currentCard.findViewById(R.id.shareButton);
        final Button extractAPKButton = viewHolder.currentCard.findViewById(R.id.extractAPKButton);
        final TextView appNameTextView = viewHolder.currentCard.findViewById(R.id.appNameTextView);
        PackageManager pm = context.getPackageManager();

        appNameTextView.setText(dataSet.get(position).loadLabel(pm));
        appIconView.setImageDrawable(dataSet.get(position).loadIcon(pm));

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // publicSourceDir is the APK path; the share intent passes it as a content Uri of
                // this app's FileProvider, which the receiver may read.
                File sourceApk = new File(dataSet.get(position).activityInfo.applicationInfo.publicSourceDir);
                // The MIME type comes from the file extension through getMimeType and may be null.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType(getMimeType(sourceApk.getPath()));
                // The authority is the package name plus ".fileprovider", which getUriForFile
                // needs to find the provider.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", sourceApk));
                // NEW_TASK lets startActivity work when context is not an Activity. The grant flag
                // lets the chosen receiver read the content Uri.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(share, "Share this file"));
            }
        });


        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File sourceApk = new File(dataSet.get(position).activityInfo.applicationInfo.publicSourceDir);
                PackageManager pm = context.getPackageManager();
                try {
                    PackageInfo pInfo = pm.getPackageInfo(dataSet.get(position).activityInfo.packageName, 0);
                    // Before API 28 the int versionCode is used. From API 28 getLongVersionCode
                    // gives the full long code, which is then turned into a string.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                        listener.onBackupClick(sourceApk, dataSet.get(position).loadLabel(pm).toString(), pInfo.versionName, String.valueOf(pInfo.versionCode));
                    } else {
                        listener.onBackupClick(sourceApk, dataSet.get(position).loadLabel(pm).toString(), pInfo.versionName, String.valueOf(pInfo.getLongVersionCode()));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    listener.onBackupClick(sourceApk, dataSet.get(position).loadLabel(pm).toString(), "unknownVersionName", "unknownVersionCode");
                    e.printStackTrace();
                }
            }
        };
        extractAPKButton.setOnClickListener(buttonListener);

        markedPosArray.get(position);

        appIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        viewHolder.currentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Returning true consumes the long press, so no plain click follows it.
        viewHolder.currentCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onCardLongClick(dataSet.get(position));


                return true;
            }
        });


    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Marks are cleared first so no flag stays tied to a position whose entry may have changed.
     */
    public void notifyAdapterDataSetChanged() {
        markedPosArray.clear();
        notifyDataSetChanged();
    }

    public interface OnCardClickListener {
        void onCardClick(ResolveInfo apk);

        void onBackupClick(File source, String file, String versionName, String versionCode);
    }

    public interface OnImageClickListener {
        void onImageClick(ResolveInfo apk);
    }

    public interface OnLongClickListener {
        void onCardLongClick(ResolveInfo apk);
    }

    private void setIcon(ViewHolder viewHolder, int position){
    }

    private String getFileType(){
        return "";
    }

    private void requestPermission() {

    }

    /**
     * The extension is taken from the path string; for "/x/base.apk" it is "apk". The result stays
     * null when MimeTypeMap has no type for that extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Copies one APK into SysBox/apk under the external storage root on a background thread and
     * only prints errors. It calls copyFile on a new FileManager, so its progress broadcasts carry
     * a total of 0.
     */
    private class CopyAPK extends AsyncTask<File, Void, Void> {

        @Override
        protected Void doInBackground(File... source) {

            // Only the first argument is copied; any others are ignored.
            File src = source[0];


            FileManager fileManager = new FileManager();
            try {

                File apkDir = new File(Environment.getExternalStorageDirectory().getPath()+ "/SysBox/apk/");
                // mkdirs also creates the missing SysBox parent, unlike mkdir.
                if(!apkDir.exists())
                {
                    apkDir.mkdirs();
                }

                fileManager.copyFile(src, new File(Environment.getExternalStorageDirectory().getPath()+"/SysBox/apk/"+ src.getName()), context);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);

        }



    }


}
