/*
 * Shows file categories as RecyclerView rows, each with an icon, a name, advice text, a file count
 * with total size, a spinner image and a button. onCreateViewHolder and onBindViewHolder hand off
 * to the public createHolder and bindHolder. Those inflate the row layout and pass the category at
 * the given position to the holder's bind. One loading Animation is built in the constructor and
 * shared by every row whose status is 0. The button is enabled only for status 2, and a click
 * opens ActivityBigFileList with the row position as an extra.
 */
package smart.cleaner.booster.custom.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import smart.cleaner.booster.clean.battery.fchatnet.cooler.R;
import smart.cleaner.booster.clean.battery.security.cooler.ActivityBigFileList;

import wonder.city.baseutility.utility.SizeFormatter;
import wonder.city.baseutility.utility.bigfile.model.FileCategory;
import wonder.city.baseutility.utility.bigfile.model.BigFileItem;

public class BigFileAdapter extends RecyclerView.Adapter<BigFileAdapter.BigFileViewHolder>
{
    
    /**
     * The holder is an inner, non-static class so that bind can read the adapter's context and
     * shared loadingAnimation. Its six views are looked up once per inflated row.
     */
    class BigFileViewHolder extends RecyclerView.ViewHolder
    {
        View itemView;
        ImageView icon;
        TextView name;
        TextView advice;
        TextView total;
        ImageView progress;
        Button button;
        
        private BigFileViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;
            
            this.icon = (ImageView)this.itemView.findViewById(R.id.type_icon);
            this.name = (TextView)this.itemView.findViewById(R.id.type_name);
            this.advice = (TextView)this.itemView.findViewById(R.id.type_advice);
            this.total = (TextView)this.itemView.findViewById(R.id.type_total);
            this.progress = (ImageView)this.itemView.findViewById(R.id.type_progress);
            this.button = (Button)this.itemView.findViewById(R.id.type_button);
        }
        
        /**
         * The status picks one of three looks. For any other status value, only the icon, name and
         * advice are set, so the remaining views keep whatever an earlier bind of this recycled
         * row gave them.
         */
        private void bind(FileCategory type, final int position)
        {
            int scanStatus = type.getStatus();
            ArrayList<BigFileItem> files = new ArrayList<>();
            files.addAll(type.getFiles());
            
            // An empty list leaves size at 0, so the total still formats with count 0. For
            // example, files of 1,000 and 2,500 bytes give a count of 2 and a size of 3,500 bytes
            // passed to SizeFormatter.format.
            int count = files.size();
            Long size = 0l;
            
            if (count > 0)
            {
                for (BigFileItem file : files)
                {
                    size += file.getSize();
                }
            }
            
            String fileSize = SizeFormatter.format(size);
            // This text is built for every status but shown only in case 2.
            String totalResult = context.getString(R.string.total_result, count, fileSize);
            
            icon.setImageResource(type.getIcon());
            name.setText(type.getName());
            // Statuses 0 and 1 replace this advice with no_files_found.
            advice.setText(type.getAdvice());

            switch (scanStatus)
            {
                // Status 0 shows the spinning progress image, hides the total and greys out and
                // disables the button.
                case 0:
                    total.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    progress.startAnimation(loadingAnimation);

                    advice.setText(R.string.no_files_found);
                    button.setBackgroundColor(context.getResources().getColor(R.color.button_bg_gray));
                    button.setTextColor(context.getResources().getColor(R.color.button_text));
                    button.setEnabled(false);
                    break;
                // clearAnimation is needed because a recycled row may still be running the shared
                // animation started under status 0.
                case 1:
                    total.setVisibility(View.GONE);
                    progress.clearAnimation();
                    progress.setVisibility(View.GONE);

                    advice.setText(R.string.no_files_found);
                    button.setBackgroundColor(context.getResources().getColor(R.color.button_bg_gray));
                    button.setTextColor(context.getResources().getColor(R.color.button_text));
                    button.setEnabled(false);
                    break;
                // Status 2 stops the spinner, shows the total and turns the button green and
                // clickable.
                case 2:
                    progress.clearAnimation();
                    progress.setVisibility(View.GONE);
                    total.setVisibility(View.VISIBLE);

                    total.setText(totalResult);
                    advice.setText(type.getAdvice());

                    button.setEnabled(true);
                    button.setClickable(true);
                    // setBackground replaces the plain background colour that statuses 0 and 1
                    // set.
                    button.setBackground(context.getResources().getDrawable(R.drawable.bg_button_green));
                    button.setTextColor(context.getResources().getColor(R.color.white));
                    // The listener is attached only in this case. Statuses 0 and 1 leave any
                    // earlier listener in place but disable the button.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(context, ActivityBigFileList.class);

                            // The extra carries the category's position in items, captured when
                            // the row was bound.
                            intent.putExtra(ActivityBigFileList.FILE_TYPE_EXTRA, position);
                            context.startActivity(intent);

                        }
                    });

                    break;
            }
        }
    }
    
    private Context context;
    private List<FileCategory> items;
    private LayoutInflater inflater;
    /**
     * A single Animation instance is started on every status-0 row at once.
     */
    private Animation loadingAnimation;
    
    public BigFileAdapter(Context ctx, List<FileCategory> types)
    {
        this.context = ctx;
        this.items = types;
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingAnimation = AnimationUtils.loadAnimation(ctx, R.anim.loading);
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public BigFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Both overrides route through public methods, which can also be called directly.
        return BigFileAdapter.this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BigFileViewHolder holder, int position)
    {
        BigFileAdapter.this.bindHolder(holder, position);
    }
    
    public BigFileViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_type_layout, parent, false);
        
        return new BigFileViewHolder(view);
    }
    
    public void bindHolder(BigFileViewHolder holder, int position)
    {
        // items is the list given to the constructor, held as the same reference, so getItemCount
        // and get read its current contents.
        FileCategory type = items.get(position);
        
        holder.bind(type, position);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

}
