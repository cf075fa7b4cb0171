/*
 * Holds three int resource ids for one tool row: a title string, a description string and an icon
 * drawable. ToolListAdapter passes them to setText and setImageResource.
 */
package smart.cleaner.booster.custom.ui;

public class ToolItem
{
    private int title;
    
    private int description;
    
    private int icon;

    public int getTitle()
    {
        return title;
    }

    public void setTitle(int title)
    {
        this.title = title;
    }

    public int getIcon()
    {
        return icon;
    }

    public void setIcon(int icon)
    {
        this.icon = icon;
    }

    public int getDescription()
    {
        return description;
    }

    public void setDescription(int description)
    {
        this.description = description;
    }
    

}
