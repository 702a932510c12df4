/*
 * Editor for a music widget's colours, shown on a live preview over the device wallpaper. A
 * HoloColorPicker with saturation/value and opacity bars drives onColorChanged, which applies the
 * colour to the preview part named by selectedTarget and saves it in the default SharedPreferences
 * under WidgetColor1, WidgetColor2, WidgetText and WidgetSeparator. The five label views choose
 * the target and load its stored colour into the picker. loadSavedColors rebuilds the preview from
 * preferences at start, resetColors writes back the defaults, and onStop asks WidgetAlarm to
 * schedule an update.
 */
package com.mivonia.music.player.ui.activity.visible;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.mivonia.music.player.R;
import com.mivonia.music.player.ui.activity.visible.base.BaseActivity;
import com.mivonia.music.player.ui.widgets.WidgetAlarm;

public class WidgetActivity extends BaseActivity implements ColorPicker.OnColorChangedListener{



    private ColorPicker colorPicker;
    private SVBar svBar;
    private OpacityBar opacityBar;

    private LinearLayout linearLayout;
    private LinearLayout widgetLayout;

    private TextView backgroundBView;
    private TextView backgroundUView;
    private TextView backgroundDView;
    private TextView textView;
    private TextView separatorView;

    private RelativeLayout rootLayout;

    /**
     * Preview part the picker edits: 1 sets color1 only, 2 sets color2 only, 12 sets both, 22
     * redraws the gradient from the current pair without changing it, 3 sets the text and icon
     * tint, and 4 sets the separators; any other value makes applyColor do nothing.
     */
    private int selectedTarget;
    /**
     * Top and bottom colours of the background gradient, written to WidgetColor1 and WidgetColor2
     * every time the gradient is redrawn.
     */
    private int color1;
    private int color2;

    private SharedPreferences prefs;
    /**
     * One editor kept for the activity's life and applied after each change; the CommitPrefEdits
     * lint warning is suppressed because the edits are applied later, not in onCreate.
     */
    private SharedPreferences.Editor editor;
    private Context context;
    /**
     * Last colour reported by the picker; the gradient targets read this field instead of
     * applyColor's argument.
     */
    private int currentColor;
    private int initialColor;

    @Override
    @SuppressLint("CommitPrefEdits")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget);


        this.colorPicker = (ColorPicker) findViewById(R.id.picker);
        this.svBar = (SVBar) findViewById(R.id.svbar);
        this.opacityBar=(OpacityBar) findViewById(R.id.opacitybar);
        
        this.linearLayout=(LinearLayout) findViewById(R.id.linearLayout);
        this.rootLayout=(RelativeLayout)findViewById(R.id.rl);
        this.widgetLayout=(LinearLayout)findViewById(R.id.widget);
        this.backgroundBView=(TextView)findViewById(R.id.backgroundB);
        this.backgroundUView=(TextView)findViewById(R.id.backgroundU);
        this.backgroundDView=(TextView)findViewById(R.id.backgroundD);
        this.textView=(TextView)findViewById(R.id.text);
        this.separatorView=(TextView)findViewById(R.id.separator);


        this.context = this;
        this.prefs=PreferenceManager.getDefaultSharedPreferences(context);
        this.editor =PreferenceManager.getDefaultSharedPreferences(context).edit();
        this.currentColor=prefs.getInt("color", -15329245);
        this.initialColor=currentColor;

        // Order matters: setupViews attaches the bars and the listener before loadSavedColors
        // calls setColor, and loadSavedColors leaves selectedTarget at 12, which
        // highlightSelection then shows on backgroundBView.
        this.setupViews();
        this.setWallpaperBackground();
        this.loadSavedColors();
        this.highlightSelection();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_widget, menu);
        // Forces Reset onto the action bar rather than into the overflow menu.
        menu.findItem(R.id.Reset).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id)
        {
            case R.id.Reset:this.resetColors();
                        return true;

            default:return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every colour change was already applied to preferences as it happened, so
        // WidgetAlarm.scheduleUpdate sees the latest values each time the screen leaves view.
        WidgetAlarm.scheduleUpdate(context);
    }

    @Override
    public void onColorChanged(int color)
    {
        this.currentColor=color;
        // Every picker movement, including the setColor calls made in this class, ends up here and
        // is saved at once.
        this.applyColor(currentColor);
    }

    private void applyColor(int color)
    {
        switch (this.selectedTarget)
        {
            case 1:
            case 2:
            case 12:
            // Target 22 reaches the shared drawing code with no matching inner case, so it only
            // redraws and re-saves the existing color1 and color2.
            case 22://Replace by updated CornerRadius and GradientShader
                switch (this.selectedTarget)
                {
                    case 1 :this.color1=currentColor;
                            break;
                    case 2:this.color2=currentColor;
                            break;
                    case 12:this.color1=currentColor;
                            this.color2=currentColor;
                }
                // The eight values are x and y radii for each of the four corners, so every corner
                // is rounded by 12 pixels.
                float[] outerR = new float[] {12,12,12,12,12,12,12,12};
                ShapeDrawable rndSshape = new ShapeDrawable(new RoundRectShape(outerR, null, null));
                // Vertical gradient from color1 at y=0 to color2 at y=200; with REPEAT, a preview
                // taller than 200 pixels starts the gradient over.
                LinearGradient shader = new LinearGradient(0, 0, 0,200 , this.color1,this.color2,Shader.TileMode.REPEAT);
                rndSshape.getPaint().setShader(shader);
                this.widgetLayout.setBackgroundDrawable(rndSshape);
                // Both keys are written for every gradient target, including 22, so a plain redraw
                // also persists the pair.
                editor.putInt("WidgetColor1", this.color1);
                editor.putInt("WidgetColor2",this.color2 );
                editor.apply();
                break;

            case 3: //Changed color of texts and icons
                    ((TextView)findViewById(R.id.tv1)).setTextColor(color);
                    ((TextView)findViewById(R.id.tv2)).setTextColor(color);
                    // MULTIPLY multiplies each icon channel by the picked colour, so white pixels
                    // take exactly that colour; for example, white (255,255,255) times (255,0,0)
                    // gives (255,0,0).
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    ImageView iv=((ImageView)findViewById(R.id.iv1));
                    Drawable d=getResources().getDrawable(R.drawable.ic_previous);
                    d.setColorFilter(filter);
                    iv.setImageDrawable(d);
                    iv=((ImageView)findViewById(R.id.iv2));
                    d=getResources().getDrawable(R.drawable.ic_play);
                    d.setColorFilter(filter);
                    iv.setImageDrawable(d);
                    iv=((ImageView)findViewById(R.id.iv4));
                    d=getResources().getDrawable(R.drawable.ic_next);
                    d.setColorFilter(filter);
                    iv.setImageDrawable(d);
                    // Unlike the gradient targets, the text and separator cases use the color
                    // argument, which is why callers pass the stored or default value to them.
                    editor.putInt("WidgetText", color).apply();
                    break;

            case 4: //Changed color of separator
                ((LinearLayout)findViewById(R.id.s1)).setBackgroundColor(color);
                ((LinearLayout)findViewById(R.id.s2)).setBackgroundColor(color);
                ((LinearLayout)findViewById(R.id.s4)).setBackgroundColor(color);
                editor.putInt("WidgetSeparator", color).apply();
                break;

        }
    }

    private void setupViews()
    {
        // Attaching the bars lets their saturation, value and opacity settings shape the colour
        // the picker reports.
        this.colorPicker.addSVBar(svBar);
        this.colorPicker.addOpacityBar(opacityBar);
        this.colorPicker.setOnColorChangedListener(this);

        // Each label click picks a target, moves the highlight and loads that target's stored
        // colour into the picker; the fallback defaults match loadSavedColors and resetColors, so
        // an unset key shows the same colour the preview uses.
        this.backgroundBView.setOnClickListener((v->{
            this.selectedTarget=12;
            this.highlightSelection();
            this.colorPicker.setColor(prefs.getInt("WidgetColor1", 0x20000000));
        }));
        this.backgroundUView.setOnClickListener((v->{
            this.selectedTarget=1;
            this.highlightSelection();
            this.colorPicker.setColor(prefs.getInt("WidgetColor1", 0x20000000));

            } ));
        this.backgroundDView.setOnClickListener((v->{
            this.selectedTarget=2;
            this.highlightSelection();
            this.colorPicker.setColor(prefs.getInt("WidgetColor2", 0x20494444));
        }));
        this.textView.setOnClickListener((v->{
            this.selectedTarget=3;
            this.highlightSelection();
            this.colorPicker.setColor(prefs.getInt("WidgetText", Color.WHITE));

        }));
        this.separatorView.setOnClickListener((v->{
            this.selectedTarget=4;
            this.highlightSelection();
            this.colorPicker.setColor(prefs.getInt("WidgetSeparator", 0x10000000));

        }));

        // LayerDrawable draws in array order, so actionbar_bottom is painted over the solid
        // currentColor layer.
        ColorDrawable colorDrawable=new ColorDrawable(this.currentColor);
        Drawable bottomLayer = getResources().getDrawable(R.drawable.actionbar_bottom);
        Drawable[] layers = new Drawable[2];

        layers[0] = colorDrawable;
        layers[1] = bottomLayer;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        this.rootLayout.setBackgroundDrawable(layerDrawable);
    }

    private void setWallpaperBackground()
    {
        // Puts the current system wallpaper behind the preview, replacing the rl background set in
        // setupViews.
        Drawable wallPaper= WallpaperManager.getInstance(context).getDrawable();
        ((RelativeLayout) findViewById(R.id.rl)).setBackgroundDrawable(wallPaper);

    }

    private void loadSavedColors()
    {
        //Background
        this.selectedTarget=22;
        // These fallbacks match the ones in the click handlers and in resetColors.
        this.color1=this.prefs.getInt("WidgetColor1",  0x20000000);
        this.color2=this.prefs.getInt("WidgetColor2",  0x20494444);
        // The argument is ignored under target 22; only the stored pair is drawn and written back.
        this.applyColor(0);

        //Text
        this.selectedTarget=3;
        // Text and separator colours are replayed through applyColor so the icons and separators
        // get painted, not just re-saved.
        this.applyColor(this.prefs.getInt("WidgetText", Color.WHITE));

        //Separator
        this.selectedTarget=4;
        this.applyColor(this.prefs.getInt("WidgetSeparator",  0x10000000));

        //Back to default selected Item
        // setColor fires onColorChanged: under target 22 the stored pair stays as it is, and the
        // picker shows WidgetColor1 to match selection 12.
        this.selectedTarget=22;
        this.colorPicker.setColor(this.prefs.getInt("WidgetColor1", 0x20000000));
        // Left at 12 so the next picker change recolours both gradient ends, matching the
        // highlighted backgroundBView.
        this.selectedTarget=12;
    }

    private void resetColors()
    {
        //Background
        this.selectedTarget=22;
        // Same sequence as loadSavedColors but with fixed defaults; because applyColor saves in
        // every case it draws, the defaults are persisted too.
        this.color1= 0x20000000;
        this.color2=0x20494444;
        this.applyColor(0);

        //Text
        this.selectedTarget=3;
        this.applyColor(Color.WHITE);

        //Separator
        this.selectedTarget=4;
        this.applyColor(0x10000000);

        //Back to default selected Item
        this.selectedTarget=22;
        // Under target 22 this setColor only updates currentColor and redraws, leaving the reset
        // pair intact.
        this.colorPicker.setColor(0x20000000);
        this.selectedTarget=12;
        // Needed here because nothing else repaints the labels after a reset, unlike the start-up
        // path in onCreate.
        this.highlightSelection();

    }

    private void highlightSelection()
    {
        // Exactly one label gets the light colour and the rest get the primary colour; target 22
        // has no case, so the previous highlight stays.
        int hilight =ContextCompat.getColor(context,R.color.colorPrimaryLight);
        int normal=ContextCompat.getColor(context,R.color.colorPrimary);
        switch (this.selectedTarget)
        {
            case 1:this.backgroundBView.setBackgroundColor(normal);
                this.backgroundUView.setBackgroundColor(hilight);
                this.backgroundDView.setBackgroundColor(normal);
                this.textView.setBackgroundColor(normal);
                this.separatorView.setBackgroundColor(normal);
                break;

            case 2:this.backgroundBView.setBackgroundColor(normal);
                this.backgroundUView.setBackgroundColor(normal);
                this.backgroundDView.setBackgroundColor(hilight);
                this.textView.setBackgroundColor(normal);
                this.separatorView.setBackgroundColor(normal);
                break;

            case 3:this.backgroundBView.setBackgroundColor(normal);
                this.backgroundUView.setBackgroundColor(normal);
                this.backgroundDView.setBackgroundColor(normal);
                this.textView.setBackgroundColor(hilight);
                this.separatorView.setBackgroundColor(normal);
                break;

            case 4:this.backgroundBView.setBackgroundColor(normal);
                this.backgroundUView.setBackgroundColor(normal);
                this.backgroundDView.setBackgroundColor(normal);
                this.textView.setBackgroundColor(normal);
                this.separatorView.setBackgroundColor(hilight);
                break;

            case 12:this.backgroundBView.setBackgroundColor(hilight);
                this.backgroundUView.setBackgroundColor(normal);
                this.backgroundDView.setBackgroundColor(normal);
                this.textView.setBackgroundColor(normal);
                this.separatorView.setBackgroundColor(normal);
                break;

        }
    }

}
