package torvovex.strumentoBT.main;

public final class R {
    public static final class array {
        public static final int type=0x7f050000;
        public static final int typeValue=0x7f050001;
    }
    public static final class attr {
        /**  Allow Negative values
 <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>". </p>
         */
        public static final int allowNeg=0x7f010004;
        /**  defaultValue Default value in the NumberPicker
 <p>Must be an integer</p> 
         <p>May be a reference to another resource, in the form "@[package:]type:name" or to a theme attribute in the form "?[package:][type:]name". </p>
         */
        public static final int defaultValue=0x7f010002;
        /**  endRange Maximum value in the NumberPicker
 <p>Must be an integer</p> 
         <p>May be a reference to another resource, in the form "@[package:]type:name" or to a theme attribute in the form "?[package:][type:]name". </p>
         */
        public static final int endRange=0x7f010001;
        /**  maxValue Maximu value in nmber pciker read by default gtebpeg
         <p>Must be an integer</p> 
         <p>May be a reference to another resource, in the form "@[package:]type:name" or to a theme attribute in the form "?[package:][type:]name". </p>
         */
        public static final int maxValue=0x7f010003;
        /** <p>May be a reference to another resource, in the form "@[package:]type:name" or to a theme attribute in the form "?[package:][type:]name". </p>
         */
        public static final int numberPickerDownButtonStyle=0x7f010008;
        /** <p>May be a reference to another resource, in the form "@[package:]type:name" or to a theme attribute in the form "?[package:][type:]name". </p>
         */
        public static final int numberPickerInputTextStyle=0x7f010009;
        /** Basic style for number picker
 <p>Must be a reference to another resource, in the form "@[package:]type:name" or to a theme attribute in the form "?[package:][type:]name". </p>
         */
        public static final int numberPickerStyle=0x7f010006;
        /** <p>May be a reference to another resource, in the form "@[package:]type:name" or to a theme attribute in the form "?[package:][type:]name". </p>
         */
        public static final int numberPickerUpButtonStyle=0x7f010007;
        /**  Indicate if moving from max to min is permitted
 <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>". </p>
         */
        public static final int wrap=0x7f010005;
        /**  startRange Minimum value in the NumberPicker. 
 <p>Must be an integer</p> 
         <p>May be a reference to another resource, in the form "@[package:]type:name" or to a theme attribute in the form "?[package:][type:]name". </p>
         */
        public static final int startRange=0x7f010000;
    }
    public static final class color {
        public static final int mVTextColor=0x7f080000;
    }
    public static final class drawable {
        public static final int btc=0x7f020000;
        public static final int btr=0x7f020001;
        public static final int btw=0x7f020002;
        public static final int home=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int intro=0x7f020005;
        public static final int lnblu=0x7f020006;
        public static final int lngialla=0x7f020007;
        public static final int lnrossa=0x7f020008;
        public static final int lnverde=0x7f020009;
        public static final int logov=0x7f02000a;
        public static final int numberpicker_down_btn=0x7f02000b;
        public static final int numberpicker_down_btn_holo_dark=0x7f02000c;
        public static final int numberpicker_down_btn_holo_light=0x7f02000d;
        public static final int numberpicker_down_disabled=0x7f02000e;
        public static final int numberpicker_down_disabled_focused=0x7f02000f;
        public static final int numberpicker_down_disabled_focused_holo_dark=0x7f020010;
        public static final int numberpicker_down_disabled_focused_holo_light=0x7f020011;
        public static final int numberpicker_down_disabled_holo_dark=0x7f020012;
        public static final int numberpicker_down_disabled_holo_light=0x7f020013;
        public static final int numberpicker_down_focused_holo_dark=0x7f020014;
        public static final int numberpicker_down_focused_holo_light=0x7f020015;
        public static final int numberpicker_down_longpressed_holo_dark=0x7f020016;
        public static final int numberpicker_down_longpressed_holo_light=0x7f020017;
        public static final int numberpicker_down_normal=0x7f020018;
        public static final int numberpicker_down_normal_holo_dark=0x7f020019;
        public static final int numberpicker_down_normal_holo_light=0x7f02001a;
        public static final int numberpicker_down_pressed=0x7f02001b;
        public static final int numberpicker_down_pressed_holo_dark=0x7f02001c;
        public static final int numberpicker_down_pressed_holo_light=0x7f02001d;
        public static final int numberpicker_down_selected=0x7f02001e;
        public static final int numberpicker_input=0x7f02001f;
        public static final int numberpicker_input_disabled=0x7f020020;
        public static final int numberpicker_input_normal=0x7f020021;
        public static final int numberpicker_input_pressed=0x7f020022;
        public static final int numberpicker_input_selected=0x7f020023;
        public static final int numberpicker_selection_divider=0x7f020024;
        public static final int numberpicker_up_btn=0x7f020025;
        public static final int numberpicker_up_btn_holo_dark=0x7f020026;
        public static final int numberpicker_up_btn_holo_light=0x7f020027;
        public static final int numberpicker_up_disabled=0x7f020028;
        public static final int numberpicker_up_disabled_focused=0x7f020029;
        public static final int numberpicker_up_disabled_focused_holo_dark=0x7f02002a;
        public static final int numberpicker_up_disabled_focused_holo_light=0x7f02002b;
        public static final int numberpicker_up_disabled_holo_dark=0x7f02002c;
        public static final int numberpicker_up_disabled_holo_light=0x7f02002d;
        public static final int numberpicker_up_focused_holo_dark=0x7f02002e;
        public static final int numberpicker_up_focused_holo_light=0x7f02002f;
        public static final int numberpicker_up_longpressed_holo_dark=0x7f020030;
        public static final int numberpicker_up_longpressed_holo_light=0x7f020031;
        public static final int numberpicker_up_normal=0x7f020032;
        public static final int numberpicker_up_normal_holo_dark=0x7f020033;
        public static final int numberpicker_up_normal_holo_light=0x7f020034;
        public static final int numberpicker_up_pressed=0x7f020035;
        public static final int numberpicker_up_pressed_holo_dark=0x7f020036;
        public static final int numberpicker_up_pressed_holo_light=0x7f020037;
        public static final int numberpicker_up_selected=0x7f020038;
        public static final int rec=0x7f020039;
        public static final int vasche=0x7f02003a;
    }
    public static final class id {
        public static final int AlarmText=0x7f090015;
        public static final int DataView=0x7f090024;
        public static final int TShowmV=0x7f090016;
        public static final int batteryView=0x7f09000b;
        public static final int dataView1=0x7f090012;
        public static final int decrement=0x7f090019;
        public static final int frameLayout1=0x7f090011;
        public static final int graph=0x7f09000f;
        public static final int graphView1=0x7f090010;
        public static final int increment=0x7f090017;
        public static final int item11=0x7f090001;
        public static final int item12=0x7f090002;
        public static final int item2=0x7f090004;
        public static final int item3=0x7f090006;
        public static final int item4=0x7f090008;
        public static final int item5=0x7f09000a;
        public static final int num_picker=0x7f090000;
        public static final int pref_num_picker=0x7f09001a;
        public static final int rec=0x7f09000d;
        public static final int seekBarPrefBarContainer=0x7f09001e;
        public static final int seekBarPrefUnitsLeft=0x7f09001d;
        public static final int seekBarPrefUnitsRight=0x7f09001b;
        public static final int seekBarPrefValue=0x7f09001c;
        public static final int sep1=0x7f090003;
        public static final int sep2=0x7f090005;
        public static final int sep3=0x7f090007;
        public static final int sep4=0x7f090009;
        public static final int spalla_sinistra=0x7f090013;
        public static final int spallasinistra1=0x7f090014;
        public static final int sync=0x7f09000e;
        public static final int textView1=0x7f09001f;
        public static final int textView2=0x7f090020;
        public static final int textView3=0x7f090021;
        public static final int textView4=0x7f090022;
        public static final int textView5=0x7f090023;
        public static final int timepicker_input=0x7f090018;
        public static final int vasche=0x7f09000c;
    }
    public static final class layout {
        public static final int dialog_number_picker=0x7f030000;
        public static final int grid_item=0x7f030001;
        public static final int main=0x7f030002;
        public static final int number_picker=0x7f030003;
        public static final int pref_number_picker=0x7f030004;
        public static final int seek_bar_preference=0x7f030005;
        public static final int showdata=0x7f030006;
        public static final int splash=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int attention=0x7f06000f;
        public static final int bt_needen=0x7f060027;
        public static final int cage_add=0x7f06001e;
        public static final int cage_choose=0x7f060020;
        public static final int cage_name=0x7f060022;
        public static final int cage_nameexist=0x7f060023;
        public static final int cage_remove=0x7f06001f;
        public static final int cage_selRemove=0x7f060021;
        public static final int cancel=0x7f060016;
        public static final int dataora=0x7f060035;
        public static final int dialog_cancel=0x7f060002;
        public static final int dialog_picker_title=0x7f060003;
        public static final int dialog_set_number=0x7f060001;
        public static final int done=0x7f060012;
        public static final int err_bt_noavaiability=0x7f06000c;
        public static final int main_ph=0x7f060007;
        public static final int main_ph_full=0x7f06000b;
        public static final int main_ppm=0x7f060005;
        public static final int main_ppm_full=0x7f060009;
        public static final int main_sat=0x7f060006;
        public static final int main_sat_full=0x7f060008;
        public static final int main_temp=0x7f060004;
        public static final int main_temp_full=0x7f06000a;
        public static final int menu_calibrate=0x7f06000e;
        public static final int menu_setting=0x7f06000d;
        public static final int mix=0x7f06004d;
        public static final int needCreateVasche=0x7f06004a;
        public static final int needSelectCage=0x7f060026;
        public static final int newName=0x7f060014;
        public static final int none=0x7f060011;
        public static final int notReadUUID=0x7f060025;
        public static final int ok=0x7f060010;
        public static final int oxygen=0x7f060029;
        public static final int ph=0x7f06002a;
        public static final int pref_MinOff_sum=0x7f060048;
        public static final int pref_MinOff_title=0x7f060049;
        public static final int pref_Toffset_sum=0x7f06003b;
        public static final int pref_Toffset_title=0x7f06003a;
        public static final int pref_advprobesett=0x7f06004f;
        public static final int pref_autoper_sum=0x7f060041;
        public static final int pref_autoper_title=0x7f060040;
        public static final int pref_autosett=0x7f060046;
        public static final int pref_enauto_sum=0x7f06003f;
        public static final int pref_enauto_title=0x7f06003e;
        public static final int pref_gainPh_sum=0x7f060051;
        public static final int pref_gainPh_title=0x7f060050;
        public static final int pref_genSetting=0x7f060044;
        public static final int pref_iddevice=0x7f060047;
        public static final int pref_offSO_sum=0x7f060037;
        public static final int pref_offSO_title=0x7f060036;
        public static final int pref_offsPh_sum=0x7f060053;
        public static final int pref_offsPh_title=0x7f060052;
        public static final int pref_probesett=0x7f060045;
        public static final int pref_sal_sum=0x7f06003d;
        public static final int pref_sal_title=0x7f06003c;
        public static final int pref_showmv_sum=0x7f06004c;
        public static final int pref_showmv_title=0x7f06004b;
        public static final int pref_tipo_title=0x7f060042;
        public static final int pref_uuid_title=0x7f060043;
        public static final int pref_websync_sum=0x7f060039;
        public static final int pref_websync_title=0x7f060038;
        public static final int probe_calibrateinpgr=0x7f06001a;
        public static final int probe_calibrdone=0x7f06001c;
        public static final int probe_calibrerr=0x7f06001d;
        public static final int probe_nocalibration=0x7f060017;
        public static final int probe_phnocalibrate=0x7f060019;
        public static final int probe_putinair=0x7f060018;
        public static final int probe_rescalibrate=0x7f06001b;
        public static final int rec_delete=0x7f06002d;
        public static final int rec_deleteall=0x7f06002e;
        public static final int rec_websybcask=0x7f060033;
        public static final int rec_websync=0x7f06002f;
        public static final int rec_websyncall=0x7f060030;
        public static final int remAllItem=0x7f060032;
        public static final int remItem=0x7f060031;
        public static final int saveCorrectly=0x7f060024;
        public static final int scontinue=0x7f060015;
        public static final int selectMeasure=0x7f060028;
        public static final int syncinpgr=0x7f060034;
        public static final int tempType=0x7f06004e;
        public static final int wait=0x7f060013;
        public static final int web_errcom=0x7f06002b;
        public static final int web_errnouuid=0x7f06002c;
    }
    public static final class style {
        /** 
 Number Picker Widget Attributes
         */
        public static final int NumberPickerDownButton=0x7f070002;
        /** 
 Number Picker Widget Attributes
         */
        public static final int NumberPickerInputText=0x7f070000;
        /** 
 Number Picker Widget Attributes
         */
        public static final int NumberPickerUpButton=0x7f070001;
    }
    public static final class styleable {
        /** Attributes that can be used with a numberPicker.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #numberpicker_allowNeg torvovex.strumentoBT.main:allowNeg}</code></td><td> Allow Negative values
</td></tr>
           <tr><td><code>{@link #numberpicker_defaultValue torvovex.strumentoBT.main:defaultValue}</code></td><td>  defaultValue Default value in the NumberPicker</td></tr>
           <tr><td><code>{@link #numberpicker_endRange torvovex.strumentoBT.main:endRange}</code></td><td>  endRange Maximum value in the NumberPicker</td></tr>
           <tr><td><code>{@link #numberpicker_maxValue torvovex.strumentoBT.main:maxValue}</code></td><td>  maxValue Maximu value in nmber pciker read by default gtebpeg</td></tr>
           <tr><td><code>{@link #numberpicker_startRange torvovex.strumentoBT.main:startRange}</code></td><td>  startRange Minimum value in the NumberPicker</td></tr>
           <tr><td><code>{@link #numberpicker_wrap torvovex.strumentoBT.main:wrap}</code></td><td>  Indicate if moving from max to min is permitted</td></tr>
           </table>
           @see #numberpicker_allowNeg
           @see #numberpicker_defaultValue
           @see #numberpicker_endRange
           @see #numberpicker_maxValue
           @see #numberpicker_startRange
           @see #numberpicker_wrap
         */
        public static final int[] numberpicker = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link torvovex.strumentoBT.main.R.attr#allowNeg}
          attribute's value can be found in the {@link #numberpicker} array.


          <p>May be a <code>boolean</code> value, such as <code>"true"</code>
          or <code>"false"</code>.
          <p>This is a private symbol.
          @attr ref R.styleable#numberpicker_allowNeg
        */
        public static final int numberpicker_allowNeg = 4;
        /**
          <p>This symbol is the offset where the {@link torvovex.strumentoBT.main.R.attr#defaultValue}
          attribute's value can be found in the {@link #numberpicker} array.


          <p>May be an integer value, such as "<code>100</code>".
          <p>This is a private symbol.
          @attr ref R.styleable#numberpicker_defaultValue
        */
        public static final int numberpicker_defaultValue = 2;
        /**
          <p>This symbol is the offset where the {@link torvovex.strumentoBT.main.R.attr#endRange}
          attribute's value can be found in the {@link #numberpicker} array.


          <p>May be an integer value, such as "<code>100</code>".
          <p>This is a private symbol.
          @attr ref R.styleable#numberpicker_endRange
        */
        public static final int numberpicker_endRange = 1;
        /**
          <p>This symbol is the offset where the {@link torvovex.strumentoBT.main.R.attr#maxValue}
          attribute's value can be found in the {@link #numberpicker} array.


          <p>May be an integer value, such as "<code>100</code>".
          <p>This is a private symbol.
          @attr ref R.styleable#numberpicker_maxValue
        */
        public static final int numberpicker_maxValue = 3;
        /**
          <p>This symbol is the offset where the {@link torvovex.strumentoBT.main.R.attr#startRange}
          attribute's value can be found in the {@link #numberpicker} array.


          <p>May be an integer value, such as "<code>100</code>".
          <p>This is a private symbol.
          @attr ref R.styleable#numberpicker_startRange
        */
        public static final int numberpicker_startRange = 0;
        /**
          <p>This symbol is the offset where the {@link torvovex.strumentoBT.main.R.attr#wrap}
          attribute's value can be found in the {@link #numberpicker} array.


          <p>May be a <code>boolean</code> value, such as <code>"true"</code>
          or <code>"false"</code>.
          <p>This is a private symbol.
          @attr ref R.styleable#numberpicker_wrap
        */
        public static final int numberpicker_wrap = 5;
    };
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
