/*
 * Lists file entries in a RecyclerView, with a thumbnail, name, date, size and a check toggle on
 * each row. Tapping the check flips the item's own selected flag, redraws all rows and then calls
 * the SelectionListener. Tapping the row itself opens a dialog with the file's size, date and
 * path, and an Open button that hands the file to FileOpener. Files that are missing from disk, or
 * items with an empty path, get no dialog.
 */
package smart.cleaner.booster.custom.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import wonder.city.baseutility.utility.SizeFormatter;
import wonder.city.baseutility.utility.bigfile.listener.SelectionListener;
import wonder.city.baseutility.utility.bigfile.model.BigFileItem;
import wonder.city.baseutility.utility.bigfile.util.FileOpener;

/**
 * RecyclerView adapter for file rows. viewMode picks the thumbnail: 0 hands the file's Uri and the
 * video icon to Glide, 1 and 2 set fixed audio and document icons. Any other value leaves whatever
 * image a recycled row already had.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    private Context context;
    private int viewMode;
    private List<BigFileItem> files;
    private SelectionListener listener;
    private LayoutInflater inflater;

    public FileAdapter(Context context, int viewMode, List<BigFileItem> files, SelectionListener listener) {
        this.context = context;
        this.viewMode = viewMode;
        this.files = files;
        this.listener = listener;
        // The inflater comes from the context's layout inflater service. The dialog's detail view
        // is inflated from the same service later.
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_file_layout, parent, false);
        return new FileViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        holder.bind(files.get(position));
    }
    @Override
    public int getItemCount() {
        return files.size();
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView name;
        TextView time;
        TextView size;
        RelativeLayout checkLayout;
        ImageView checkIcon;
        View root;

        FileViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            thumb = (ImageView) itemView.findViewById(R.id.file_thumb);
            name = (TextView) itemView.findViewById(R.id.file_name);
            time = (TextView) itemView.findViewById(R.id.file_time);
            size = (TextView) itemView.findViewById(R.id.file_size);
            checkLayout = (RelativeLayout) itemView.findViewById(R.id.layout_file_check);
            checkIcon = (ImageView) itemView.findViewById(R.id.file_selected);
        }
        void bind(final BigFileItem item) {
            switch (viewMode) {
                case 0:
                    item.prepare();
                    Glide.with(context).load(Uri.fromFile(new File(item.getPath())))
                            .placeholder(R.drawable.icon_file_video).into(thumb);
                    break;
                case 1:
                    thumb.setImageResource(R.drawable.icon_file_audio);
                    break;
                case 2:
                    thumb.setImageResource(R.drawable.icon_file_document);
                    break;
                default:
                    break;
            }
            name.setText(item.getName());

            // time
            SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
            String date = item.getDate();
            String dateStr = "";
            if(!TextUtils.isEmpty(date)) {
                dateStr = dateformat.format(new Date(Long.parseLong(date)*1000));
            }
            time.setText(dateStr);
            size.setText(SizeFormatter.format(item.getSize()));
            // checked is captured when the row is bound. The tap stores its opposite, and
            // notifyDataSetChanged rebinds the row so the next tap sees the new value. The
            // listener is called after the redraw and must be non-null.
            final boolean checked = item.isSelected();
            checkIcon.setImageResource(checked ? R.drawable.icon_check_on : R.drawable.icon_check_off);
            checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setSelected(!checked);
                    FileAdapter.this.notifyDataSetChanged();
                    listener.onSelectionChanged();
                }
            });
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = item.getPath();
                    // Rows with an empty path or a file that no longer exists ignore the tap.
                    if(TextUtils.isEmpty(path)) return;
                    final File file = new File(path);
                    if(!file.exists()) return;
                    // show the details dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DetailDialog);
                    builder.setTitle(item.getName());
                    View view = inflater.inflate(R.layout.detail_view, null);
                    builder.setView(view);
                    builder.setNegativeButton(R.string.cancel_btn, null);
                    builder.setPositiveButton(R.string.Open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FileOpener.open(context, file);
                        }
                    });
                    // The dialog is shown before its fields are filled. The views are looked up in
                    // the inflated detail view, and each one is null-checked because the layout
                    // may not contain it.
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // the size
                    TextView sizeTxt = (TextView) view.findViewById(R.id.size);
                    if(sizeTxt != null) {
                        sizeTxt.setText(SizeFormatter.format(item.getSize()));
                    }

                    // This id comes from the Google Play services R class rather than the app's
                    // own R class.
                    TextView dateTxt = (TextView) view.findViewById(com.google.android.gms.R.id.date);
                    SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
                    String date = item.getDate();
                    String dateStr = "";
                    if(!TextUtils.isEmpty(date)) {
                        dateStr = dateformat.format(new Date(Long.parseLong(date)*1000));
                    }
                    if(dateTxt != null) {
                        dateTxt.setText(dateStr);
                    }
                    TextView pathTxt = (TextView) view.findViewById(R.id.path);
                    if(pathTxt != null) {
                        pathTxt.setText(item.getPath());
                        // Selecting the TextView is what lets a marquee-ellipsized TextView
                        // scroll, so a long path can run across the line.
                        pathTxt.setSelected(true);
                    }
                }
            });
        }
    }

}
