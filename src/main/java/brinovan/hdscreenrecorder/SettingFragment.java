/*
 * A settings screen for the screen recorder that shows and edits recording preferences kept in the
 * default SharedPreferences under the keys "resolution", "orientation", "bitrate", "frame",
 * "delayv", "notification" and "screenstop". Tapping a settings row sends the click to onClick,
 * which either flips an on/off flag or opens a dialog listing a fixed set of values. Picking a
 * value in a dialog resets that dialog's check icons, marks the chosen one, writes the value,
 * closes the dialog and calls dataDisplay so the summary text shows the new value. All writes go
 * through the single editor created in onCreateView. The reads in dataDisplay and datacheck see a
 * write straight away because apply updates the in-memory preferences before it returns.
 */
package brinovan.hdscreenrecorder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The fragment is the click listener for all eight settings rows, so a single onClick handles
 * every row, dispatching on the view id.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    RelativeLayout recordingdelay,notification, screenstop;
    LinearLayout storagelocation,resolution,orientation,bitrate,frame;
    TextView resolutiontext,orientationtext,bitratetext,frametext;
    /**
     * Holds whichever option dialog was opened last, since each opener replaces it with a new
     * Dialog. The option handlers set it to null after dismissing. The cancel handlers only
     * dismiss it.
     */
    Dialog delay;
    TextView delaytext;
    /**
     * Created once in onCreateView and shared by every method. The editor is reused for each
     * write, and each put is followed by apply.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Cached copies of the stored choices. dataDisplay rereads all five from preferences before it
     * uses them, so these fields only mirror what was last read.
     */
    int delayva,resolutiona,bitratea,framerate,orientationa;
    /**
     * The notification and screen-stop flags as 0 or 1. onClick decides which value to write from
     * these fields, so they have to match the stored value. onCreateView and datacheck reload them
     * from preferences.
     */
    int noticheck,screencheck;
    ImageView checknoti,checkscreen;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.setting, container, false);
        // getActivity() must return the host here, so the fragment must already be attached when
        // its view is built.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // One editor serves every later putInt. Each put is applied at once, so no edits stay
        // pending between calls.
        editor = pref.edit();

        // Binds the eight clickable rows. Their ids are the same constants that onClick switches
        // on, so a row whose id has no case does nothing when tapped.
        recordingdelay = view.findViewById(R.id.recordingdelay);
        notification = view.findViewById(R.id.notification);
        screenstop = view.findViewById(R.id.screenstop);
        storagelocation = view.findViewById(R.id.storagelocation);
        resolution = view.findViewById(R.id.resolution);
        orientation = view.findViewById(R.id.orientation);
        bitrate = view.findViewById(R.id.bitrate);
        frame = view.findViewById(R.id.frame);


        recordingdelay.setOnClickListener(this);
        notification.setOnClickListener(this);
        screenstop.setOnClickListener(this);
        storagelocation.setOnClickListener(this);
        resolution.setOnClickListener(this);
        orientation.setOnClickListener(this);
        bitrate.setOnClickListener(this);
        frame.setOnClickListener(this);


        // Binds the two toggle icons and the five summary labels that datacheck and dataDisplay
        // write into.
        checknoti = view.findViewById(R.id.checknoti);
        checkscreen = view.findViewById(R.id.checkscreen);
        resolutiontext = view.findViewById(R.id.resolutiontext);
        orientationtext = view.findViewById(R.id.orientationtext);
        bitratetext = view.findViewById(R.id.bitratetext);
        delaytext = view.findViewById(R.id.delaytext);
        frametext = view.findViewById(R.id.frametext);

        // The defaults here (0, 0, 10, 50, 0, 0, 0) match the defaults used in dataDisplay,
        // datacheck and the dialogs, so a missing key shows the same value everywhere. A key
        // renamed in only one place would silently fall back to its default there.
        resolutiona = pref.getInt("resolution",0);
        orientationa = pref.getInt("orientation",0);
        bitratea = pref.getInt("bitrate",10);
        framerate = pref.getInt("frame",50);
        delayva = pref.getInt("delayv",0);
        noticheck = pref.getInt("notification", 0);
        screencheck = pref.getInt("screenstop", 0);


        // Only the summary labels are filled here. The two toggle icons are set by datacheck,
        // which onResume calls once the fragment resumes.
        dataDisplay();

        return view;
    }

    /**
     * Builds the fragment with a Bundle whose "msg" entry holds the given text. The value is
     * passed through setArguments, so it is still there when the system rebuilds the fragment.
     */
    public static SettingFragment newInstance(String text) {

        SettingFragment f = new SettingFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);

        f.setArguments(b);

        return f;
    }


    /**
     * Rereads both flags and sets their icons. The mapping is not the same for the two:
     * notification 0 shows the on icon and any other value shows off, while screenstop 0 shows off
     * and any other value shows on. With no stored keys, notification looks on and screen stop
     * looks off.
     */
    void datacheck() {

        noticheck = pref.getInt("notification", 0);
        screencheck = pref.getInt("screenstop", 0);

        // Any stored value other than 0 falls into the else branch, not just 1.
        if (noticheck == 0) {
            checknoti.setImageResource(R.mipmap.on);

        } else {
            checknoti.setImageResource(R.mipmap.off);
        }

        if (screencheck == 0) {

            checkscreen.setImageResource(R.mipmap.off);
        } else {

            checkscreen.setImageResource(R.mipmap.on);
        }
    }

    @Override
    public void onClick(View v) {

        // Each case hands off to a method, or toggles a flag and refreshes its icon. A tap on a
        // view whose id has no case is ignored.
        switch (v.getId()) {

            case R.id.recordingdelay:

                customdialogstyle();

                break;

            case R.id.notification:

                // Toggle rule: a cached 0 writes 1, and any other value writes 0. For example, if
                // the cached value is 1, then 0 is written, and datacheck reloads 0 and turns the
                // notification icon on.
                if (noticheck == 0) {

                    editor.putInt("notification",1);
                    editor.apply();
                }else {
                    editor.putInt("notification"
                            ,0);
                    editor.apply();
                }
                // Must come after apply. apply has already updated the in-memory preferences, so
                // datacheck reads the new value back into noticheck. The next tap then flips it
                // again and does not repeat the same write.
                datacheck();

                break;

            case R.id.screenstop:

                // Same toggle rule as the notification case: 0 writes 1, and any other value
                // writes 0. Here 1 shows the on icon.
                if (screencheck == 0) {

                    editor.putInt("screenstop",1);
                    editor.apply();
                }else {
                    editor.putInt("screenstop"
                            ,0);
                    editor.apply();
                }
                // Reloads screencheck from the value just written, keeping the field in step for
                // the next tap.
                datacheck();

                break;

            case R.id.storagelocation:

                storagelocation();

                break;

            case R.id.resolution:
               resolution();
                break;

            case R.id.orientation:
                orientation();
                break;

            case R.id.bitrate:

                bitrate();

                break;

            case R.id.frame:
                frame();

                break;
        }

    }




    /**
     * Opens the bitrate dialog. Its five rows map top to bottom to the stored values 10, 8, 6, 4
     * and 2, which dataDisplay shows as a number followed by " Mbps". Each call replaces delay
     * with a new Dialog.
     */
    @SuppressLint("InlinedApi")
    public void bitrate() {
        delay = new Dialog(getActivity());
        delay.setContentView(R.layout.bitrate_dialog);
        delay.setTitle("");
        delay.setCancelable(true);

        // Cancel only dismisses. Nothing is written, and delay keeps pointing at the dismissed
        // dialog until another opener replaces it.
        TextView cancel = delay.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delay.dismiss();
            }
        });

        // Row views and icons are looked up in the dialog's own content view, so the ids must
        // exist in bitrate_dialog.
        final RelativeLayout style1 = delay.findViewById(R.id.style1);
        RelativeLayout style2 = delay.findViewById(R.id.style2);
        RelativeLayout style3 = delay.findViewById(R.id.style3);
        RelativeLayout style4 = delay.findViewById(R.id.style4);
        RelativeLayout style5 = delay.findViewById(R.id.style5);
        final ImageView style1icon = delay.findViewById(R.id.style1icon);
        final ImageView style2icon = delay.findViewById(R.id.style2icon);
        final ImageView style3icon = delay.findViewById(R.id.style3icon);
        final ImageView style4icon = delay.findViewById(R.id.style4icon);
        final ImageView style5icon = delay.findViewById(R.id.style5icon);

        // Marks the current choice. A stored value outside 10, 8, 6, 4 and 2 matches no branch, so
        // no row is marked even though the summary still shows that number.
        int data = pref.getInt("bitrate",10);

        if (data == 10) {
            style1icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 8) {
            style2icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 6) {
            style3icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 4) {
            style4icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 2) {
            style5icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }


        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all five icons first and then marks the chosen one, so exactly one row
                // looks selected however many were marked before.
                bitrate(style1icon, style2icon, style3icon, style4icon, style5icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));

                // For example, tapping the first row stores 10, and the summary then reads "10
                // Mbps".
                editor.putInt("bitrate",10);
                editor.apply();
                delay.dismiss();
                // Dropped once the choice is made. Any further use of delay before another dialog
                // opens would find null.
                delay = null;
                // Refreshes the fragment's summary labels from preferences. This works because the
                // value was applied just above.
                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon, style2icon, style3icon, style4icon, style5icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                editor.putInt("bitrate",8);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });


        style3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon, style2icon, style3icon, style4icon, style5icon);
                style3icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                editor.putInt("bitrate",6);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });


        style4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon, style2icon, style3icon, style4icon, style5icon);
                style4icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                editor.putInt("bitrate",4);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });

        style5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon, style2icon, style3icon, style4icon, style5icon);
                style5icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                editor.putInt("bitrate",2);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });

        // Shown only after every listener is wired, so each row responds from the first tap.
        delay.show();
    }




    /**
     * Sets all five given icons to the off image. Both the bitrate dialog and the frame-rate
     * dialog use it to reset their rows before marking a new choice.
     */
    public void bitrate(ImageView style1, ImageView style2, ImageView style3, ImageView style4, ImageView style5) {

        style1.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style2.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style3.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style4.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style5.setImageDrawable(getResources().getDrawable(R.mipmap.off));
    }



    /**
     * Opens the frame-rate dialog. Its five rows map top to bottom to the stored "frame" values
     * 50, 45, 40, 30 and 20, shown as a number followed by " FPS".
     */
    @SuppressLint("InlinedApi")
    public void frame() {
        delay = new Dialog(getActivity());
        delay.setContentView(R.layout.framecdialog);
        delay.setTitle("");
        delay.setCancelable(true);

        TextView cancel = delay.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delay.dismiss();
            }
        });

        final RelativeLayout style1 = delay.findViewById(R.id.style1);
        RelativeLayout style2 = delay.findViewById(R.id.style2);
        RelativeLayout style3 = delay.findViewById(R.id.style3);
        RelativeLayout style4 = delay.findViewById(R.id.style4);
        RelativeLayout style5 = delay.findViewById(R.id.style5);
        final ImageView style1icon = delay.findViewById(R.id.style1icon);
        final ImageView style2icon = delay.findViewById(R.id.style2icon);
        final ImageView style3icon = delay.findViewById(R.id.style3icon);
        final ImageView style4icon = delay.findViewById(R.id.style4icon);
        final ImageView style5icon = delay.findViewById(R.id.style5icon);

        // The default of 50 matches onCreateView and dataDisplay. Values outside the five options
        // leave every row unmarked.
        int data = pref.getInt("frame",50);

        if (data == 50) {
            style1icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 45) {
            style2icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 40) {
            style3icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 30) {
            style4icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 20) {
            style5icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }

        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the icons through the five-icon bitrate helper, which turns every icon
                // passed to it off.
                bitrate(style1icon, style2icon, style3icon, style4icon, style5icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                // For example, tapping the first row stores 50, and dataDisplay then shows "50
                // FPS".
                editor.putInt("frame",50);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon, style2icon, style3icon, style4icon, style5icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                editor.putInt("frame",45);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });


        style3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon, style2icon, style3icon, style4icon, style5icon);
                style3icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                editor.putInt("frame",40);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });


        style4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon, style2icon, style3icon, style4icon, style5icon);
                style4icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                editor.putInt("frame",30);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });

        style5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon, style2icon, style3icon, style4icon, style5icon);
                style5icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                // The last row stores 20, the lowest rate offered.
                editor.putInt("frame",20);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });

        delay.show();
    }




    /**
     * Sets each of the five given icons to the off image, in the same way as the five-argument
     * bitrate helper.
     */
    public void frame(ImageView style1, ImageView style2, ImageView style3, ImageView style4, ImageView style5) {

        style1.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style2.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style3.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style4.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style5.setImageDrawable(getResources().getDrawable(R.mipmap.off));
    }




    /**
     * Opens the orientation dialog with two rows. The first stores 0, which dataDisplay shows as
     * "Portrait". The second stores 1, shown as "Landscape".
     */
    @SuppressLint("InlinedApi")
    public void orientation() {
        delay = new Dialog(getActivity());
        delay.setContentView(R.layout.orient_dialog);
        delay.setTitle("");
        delay.setCancelable(true);

        TextView cancel = delay.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delay.dismiss();
            }
        });

        final RelativeLayout style1 = delay.findViewById(R.id.style1);
        RelativeLayout style2 = delay.findViewById(R.id.style2);
        final ImageView style1icon = delay.findViewById(R.id.style1icon);
        final ImageView style2icon = delay.findViewById(R.id.style2icon);

        // A stored value other than 0 or 1 marks neither row, while dataDisplay would label it
        // "Landscape" because any nonzero value takes that branch.
        int data = pref.getInt("orientation",0);

        if (data == 0) {
            style1icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 1) {
            style2icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }


        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns both icons off before marking the tapped row, so only one stays on.
                orientation(style1icon, style2icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));

                editor.putInt("orientation",0);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientation(style1icon, style2icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                editor.putInt("orientation",1);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });
        delay.show();
    }




    /**
     * Sets both given icons to the off image.
     */
    public void orientation(ImageView style1, ImageView style2) {

        style1.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style2.setImageDrawable(getResources().getDrawable(R.mipmap.off));
    }

    /**
     * Opens the resolution dialog. Its four rows store 0 to 3, which dataDisplay labels
     * "1920*1080", "1280*720", "720*480" and "640*360".
     */
    @SuppressLint("InlinedApi")
    public void resolution() {
        delay = new Dialog(getActivity());
        delay.setContentView(R.layout.resolution_dialog);
        delay.setTitle("");
        delay.setCancelable(true);

        TextView cancel = delay.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delay.dismiss();
            }
        });

        final RelativeLayout style1 = delay.findViewById(R.id.style1);
        RelativeLayout style2 = delay.findViewById(R.id.style2);
        RelativeLayout style3 = delay.findViewById(R.id.style3);
        RelativeLayout style4 = delay.findViewById(R.id.style4);
        final ImageView style1icon = delay.findViewById(R.id.style1icon);
        final ImageView style2icon = delay.findViewById(R.id.style2icon);
        final ImageView style3icon = delay.findViewById(R.id.style3icon);
        final ImageView style4icon = delay.findViewById(R.id.style4icon);

        // A value above 3 marks no row here, but dataDisplay's final else still shows it as
        // "640*360".
        int data = pref.getInt("resolution",0);

        if (data == 0) {
            style1icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 1) {
            style2icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 2) {
            style3icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 3) {
            style4icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }


        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all four icons with the four-argument helper before marking the tapped
                // one.
                resolution(style1icon, style2icon, style3icon, style4icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));

                editor.putInt("resolution",0);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolution(style1icon, style2icon, style3icon, style4icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));

                editor.putInt("resolution",1);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });


        style3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolution(style1icon, style2icon, style3icon, style4icon);
                style3icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));

                editor.putInt("resolution",2);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });


        style4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolution(style1icon, style2icon, style3icon, style4icon);
                style4icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));

                // For example, tapping the fourth row stores 3, and the summary becomes "640*360".
                editor.putInt("resolution",3);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });

        delay.show();
    }




    /**
     * Sets the four given icons to the off image.
     */
    public void resolution(ImageView style1, ImageView style2, ImageView style3, ImageView style4) {

        style1.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style2.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style3.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style4.setImageDrawable(getResources().getDrawable(R.mipmap.off));
    }









    /**
     * Opens the recording-delay dialog. Its five rows store 0, 5, 10, 15 and 20 under the key
     * "delayv", the same key that dataDisplay and onCreateView read.
     */
    @SuppressLint("InlinedApi")
    public void customdialogstyle() {
        delay = new Dialog(getActivity());
        delay.setContentView(R.layout.delay_dialog);
        delay.setTitle("");
        delay.setCancelable(true);

        TextView cancel = delay.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delay.dismiss();
            }
        });

        final RelativeLayout style1 = delay.findViewById(R.id.style1);
        RelativeLayout style2 = delay.findViewById(R.id.style2);
        RelativeLayout style3 = delay.findViewById(R.id.style3);
        RelativeLayout style4 = delay.findViewById(R.id.style4);
        RelativeLayout style5 = delay.findViewById(R.id.style5);
        final ImageView style1icon = delay.findViewById(R.id.style1icon);
        final ImageView style2icon = delay.findViewById(R.id.style2icon);
        final ImageView style3icon = delay.findViewById(R.id.style3icon);
        final ImageView style4icon = delay.findViewById(R.id.style4icon);
        final ImageView style5icon = delay.findViewById(R.id.style5icon);

        // Stored values other than the five offered mark no row.
        int data = pref.getInt("delayv",0);

        if (data == 0) {
            style1icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 5){
            style2icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 10) {
            style3icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 15) {
            style4icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }else if (data == 20) {
            style5icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
        }


        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Resets all five icons through removeicon, this dialog's own clearing helper,
               // before marking the tapped row.
               removeicon(style1icon, style2icon, style3icon, style4icon, style5icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));

                // Storing 0 makes dataDisplay show "None" instead of a number.
                editor.putInt("delayv",0);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeicon(style1icon, style2icon, style3icon, style4icon, style5icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                editor.putInt("delayv",5);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });


        style3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeicon(style1icon, style2icon, style3icon, style4icon, style5icon);
                style3icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                editor.putInt("delayv",10);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });


        style4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeicon(style1icon, style2icon, style3icon, style4icon, style5icon);
                style4icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                editor.putInt("delayv",15);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });

        style5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeicon(style1icon, style2icon, style3icon, style4icon, style5icon);
                style5icon.setImageDrawable(getResources().getDrawable(R.mipmap.on));
                // The largest delay offered. dataDisplay shows it as "Current recording delay :
                // 20".
                editor.putInt("delayv",20);
                editor.apply();
                delay.dismiss();
                delay = null;
                dataDisplay();
            }
        });

        delay.show();
    }


    /**
     * Sets each of the five given icons to the off image for the delay dialog.
     */
    public void removeicon(ImageView style1, ImageView style2, ImageView style3, ImageView style4, ImageView style5) {

        style1.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style2.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style3.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style4.setImageDrawable(getResources().getDrawable(R.mipmap.off));
        style5.setImageDrawable(getResources().getDrawable(R.mipmap.off));
    }


    /**
     * Shows the storage dialog with only its cancel button wired. Nothing is read or written to
     * preferences here, and delay is left pointing at this dialog.
     */
    @SuppressLint("InlinedApi")
    public void storagelocation() {
        delay = new Dialog(getActivity());
        delay.setContentView(R.layout.storage_dialog);
        delay.setTitle("");
        delay.setCancelable(true);

        TextView cancel = delay.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delay.dismiss();
            }
        });

        delay.show();
    }




    /**
     * Runs on every return to the fragment, including the first display after onCreateView. It
     * refreshes both the summary labels and the toggle icons, so values stored while the fragment
     * was away are shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        // dataDisplay sets the summary text. datacheck then reloads the two flags, which onClick
        // relies on when it decides what to write.
        dataDisplay();
        datacheck();
    }


    /**
     * Reloads the five stored choices and turns each into its summary label. It calls no editor,
     * so it writes nothing and can be run at any time after onCreateView.
     */
    void dataDisplay() {

         resolutiona = pref.getInt("resolution",0);
         orientationa = pref.getInt("orientation",0);
         bitratea = pref.getInt("bitrate",10);
         framerate = pref.getInt("frame",50);
         delayva = pref.getInt("delayv",0);


        // Values 0, 1 and 2 have their own labels, and any other value falls to "640*360". For
        // example, a stored 7 would display "640*360".
        if (resolutiona == 0) {
            resolutiontext.setText("1920*1080");
        }else if (resolutiona == 1) {
            resolutiontext.setText("1280*720");
        }else if (resolutiona == 2) {
            resolutiontext.setText("720*480");
        } else {
            resolutiontext.setText("640*360");
        }
        // Numbers are shown as stored, with a unit appended. For example, bitrate 8 reads "8 Mbps"
        // and frame 30 reads "30 FPS".
        bitratetext.setText(bitratea + " Mbps");
        frametext.setText(framerate + " FPS");

        // Only 0 reads "Portrait", and every other value reads "Landscape".
        if (orientationa == 0) {
            orientationtext.setText("Portrait");
        }else {
            orientationtext.setText("Landscape");

        }

        // 0 shows "None", and every other value shows the number itself. For example, 15 gives
        // "Current recording delay : 15", and a value outside the offered set is printed the same
        // way.
        if (delayva == 0) {
            delaytext.setText("Current recording delay : None");
        }else if (delayva == 5) {
            delaytext.setText("Current recording delay : " + delayva);
        }else if (delayva == 10) {
            delaytext.setText("Current recording delay : " + delayva);
        }else if (delayva == 15) {
            delaytext.setText("Current recording delay : " + delayva);
        }else {
            delaytext.setText("Current recording delay : " + delayva);
        }
    }
}
