/*
 * Translates raw key codes into navigation actions through a per-button table. The constructor
 * fills the table with each button's built-in action. Init then reads handset items from an XML
 * file and overwrites entries, and get maps an integer key code to a button and returns that
 * button's current action. Both XML attribute strings and key codes go through exact-match
 * lookups, and anything unrecognized falls back to Invalid or None rather than failing. The table
 * is the only shared state, so Init must run before lookups for custom bindings to apply.
 */
package com.galtebex.asxi.airshowlib;

import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds one mutable button-to-action table per instance. A new instance answers get with defaults
 * until Init succeeds, and calling Init again overlays another pass of the same file.
 */
public class KeyMap {
    private final String TAG = "KeyMap";

    /**
     * Physical inputs that can be rebound. Invalid is the target for any unrecognized key name
     * from the XML, and get never looks it up, so bindings made to it have no effect.
     */
    private enum HandsetButton {
        Invalid,
        D_Pad_Up,
        D_Pad_Down,
        D_Pad_Left,
        D_Pad_Right,
        D_Pad_Center,
        A, B, X, Y,
        Back,
        Enter,
        L1, R1,
        Key_Q, Key_W, Key_O, Key_P, Key_Z, Key_X,
        Key_U, Key_D, Key_L, Key_R,
        Key_M;

        /**
         * Matches the XML k attribute exactly and case-sensitively, e.g. "dp_u" gives D_Pad_Up
         * while "DP_U" or "key_a" gives Invalid.
         */
        public static HandsetButton fromString(String text) {
            if (text.equals("dp_u")) return D_Pad_Up;
            if (text.equals("dp_d")) return D_Pad_Down;
            if (text.equals("dp_l")) return D_Pad_Left;
            if (text.equals("dp_r")) return D_Pad_Right;
            if (text.equals("dp_c")) return D_Pad_Center;
            if (text.equals("a")) return A;
            if (text.equals("b")) return B;
            if (text.equals("x")) return X;
            if (text.equals("y")) return Y;
            if (text.equals("back")) return Back;
            if (text.equals("enter")) return Enter;
            if (text.equals("l1")) return L1;
            if (text.equals("r1")) return R1;
            if (text.equals("key_q")) return Key_Q;
            if (text.equals("key_w")) return Key_W;
            if (text.equals("key_o")) return Key_O;
            if (text.equals("key_p")) return Key_P;
            if (text.equals("key_z")) return Key_Z;
            if (text.equals("key_x")) return Key_X;
            if (text.equals("key_u")) return Key_U;
            if (text.equals("key_d")) return Key_D;
            if (text.equals("key_l")) return Key_L;
            if (text.equals("key_r")) return Key_R;
            if (text.equals("key_m")) return Key_M;

            return Invalid;
        }

        /**
         * Built-in binding used by the constructor. The four face buttons, D_Pad_Center and Enter
         * all share Enter, and Invalid falls to the default branch and gets None. Exit, ExpandNav
         * and CollapseNav have no default button and can only be bound through the XML.
         */
        public static Function getDefaultFunction(HandsetButton hb) {
            switch (hb) {
                case D_Pad_Up:
                    return Function.Up;
                case D_Pad_Down:
                    return Function.Down;
                case D_Pad_Left:
                    return Function.Left;
                case D_Pad_Right:
                    return Function.Right;
                case D_Pad_Center:
                    return Function.Enter;
                case A:
                    return Function.Enter;
                case B:
                    return Function.Enter;
                case X:
                    return Function.Enter;
                case Y:
                    return Function.Enter;
                case Back:
                    return Function.Back;
                case Enter:
                    return Function.Enter;
                case L1:
                    return Function.PreviousView;
                case R1:
                    return Function.NextView;
                case Key_Q:
                    return Function.ZoomIn;
                case Key_W:
                    return Function.ZoomOut;
                case Key_O:
                    return Function.RotateLeft;
                case Key_P:
                    return Function.RotateRight;
                case Key_Z:
                    return Function.TiltUp;
                case Key_X:
                    return Function.TiltDown;
                case Key_U:
                    return Function.PanUp;
                case Key_D:
                    return Function.PanDown;
                case Key_L:
                    return Function.PanLeft;
                case Key_R:
                    return Function.PanRight;
                case Key_M:
                    return Function.ToggleRoam;
                default:
                    return Function.None;
            }
        }
    }

    /**
     * Actions the key map can report. Each carries an explicit integer that getValue and
     * fromInteger use, so those numbers, not the declaration order, are the external form.
     */
    public enum Function {
        None(0),
        Up(1),
        Down(2),
        Left(3),
        Right(4),
        Enter(5),
        Exit(6),
        Back(7),
        NextView(8),
        PreviousView(9),
        ZoomIn(10),
        ZoomOut(11),
        RotateLeft(12),
        RotateRight(13),
        TiltUp(14),
        TiltDown(15),
        PanUp(16),
        PanDown(17),
        PanLeft(18),
        PanRight(19),
        ToggleRoam(20),
        ExpandNav(21),
        CollapseNav(22);

        /**
         * Equals the ordinal for every constant as listed, but fromInteger compares this field, so
         * reordering constants would not change which number maps to which action.
         */
        private final int _index;

        Function(int index) {
            _index = index;
        }

        /**
         * Matches the XML f attribute exactly. Unknown text, e.g. "zoomin", returns None, and when
         * Init stores that, the button is left with no action.
         */
        public static Function fromString(String text) {
            if (text.equals("up")) return Up;
            if (text.equals("down")) return Down;
            if (text.equals("left")) return Left;
            if (text.equals("right")) return Right;
            if (text.equals("enter")) return Enter;
            if (text.equals("exit")) return Exit;
            if (text.equals("back")) return Back;
            if (text.equals("next_view")) return NextView;
            if (text.equals("previous_view")) return PreviousView;
            if (text.equals("zoom_in")) return ZoomIn;
            if (text.equals("zoom_out")) return ZoomOut;
            if (text.equals("rotate_left")) return RotateLeft;
            if (text.equals("rotate_right")) return RotateRight;
            if (text.equals("tilt_up")) return TiltUp;
            if (text.equals("tilt_down")) return TiltDown;
            if (text.equals("pan_left")) return PanLeft;
            if (text.equals("pan_right")) return PanRight;
            if (text.equals("pan_up")) return PanUp;
            if (text.equals("pan_down")) return PanDown;
            if (text.equals("toggle_roam")) return ToggleRoam;
            if (text.equals("expand_nav")) return ExpandNav;
            if (text.equals("collapse_nav")) return CollapseNav;

            return None;
        }

        public int getValue() {
            return _index;
        }

        /**
         * Scans all constants in order. For example, 10 gives ZoomIn, while 23 or -1 matches
         * nothing and gives None.
         */
        public static Function fromInteger(int x) {
            for (Function f : Function.values()) {
                if (f.getValue() == x)
                    return f;
            }
            return None;
        }
    }

    /**
     * After construction this is keyed by every HandsetButton, so get never reads a null for any
     * button it looks up.
     */
    private Map<HandsetButton, Function> m_map = null;

    public KeyMap() {
        m_map = new HashMap<HandsetButton, Function>();

        // Initialize all to defaults
        for (HandsetButton hb : HandsetButton.values()) {
            // Invalid is included here and maps to None.
            m_map.put(hb, HandsetButton.getDefaultFunction(hb));
        }
    }

    /**
     * Reads handset bindings from custom.xml and overwrites matching entries. Duplicate items for
     * the same k are applied in document order, so the last one wins. Any exception is logged and
     * stops the loop. Entries already applied stay in place, and the rest keep their prior values.
     */
    public void Init() {
        try {
            String sCustomXml = NativeInterface.getResource("asxig/config/custom.xml", false);
            File customXmlFile = new File(sCustomXml);

            // A missing file leaves the table untouched, so the constructor's defaults stay in
            // effect.
            if (!customXmlFile.exists()) {
                Log.e(TAG, "KeyMap.Init - Could not find custom.xml - failed to parse key map");
                return;
            }

            // Load the file to a DOM object
            FileInputStream configXmlStream = new FileInputStream(customXmlFile);
            // The whole file is read into a string first and then parsed from a reader over that
            // string.
            String sXml = StringUtilities.convertStreamToString(configXmlStream);
            configXmlStream.close();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(sXml));
            is.setEncoding("UTF-8");

            Document doc = db.parse(is);

            if (doc == null) {
                Log.e(TAG, "KeyMap.Init - Could not create custom.xml document");
                return;
            }

            // Get a list of items using xpath query
            XPath xpath = XPathFactory.newInstance().newXPath();

            NodeList items;
            // Only item elements under handset under the root asxi are read. For example, <item
            // k="key_q" f="zoom_out"/> rebinds Key_Q, so get(45) then returns ZoomOut instead of
            // ZoomIn.
            items = (NodeList) xpath.compile("/asxi/handset/item").evaluate(doc, XPathConstants.NODESET);

            for (int i=0; i<items.getLength(); i++) {
                Node nNode = items.item(i);
                if (null == nNode) continue;

                if (Node.ELEMENT_NODE == nNode.getNodeType()) {
                    NamedNodeMap nNodeAttr = nNode.getAttributes();

                    if (nNodeAttr == null) continue;

                    Node n_k = nNodeAttr.getNamedItem("k");
                    Node n_f = nNodeAttr.getNamedItem("f");

                    // Items missing either attribute are skipped and leave that button's current
                    // binding unchanged.
                    if (n_k == null || n_f == null) continue;

                    // Add the key code function to the key map
                    HandsetButton hb = HandsetButton.fromString(n_k.getNodeValue());
                    Function f = Function.fromString(n_f.getNodeValue());
                    // Stored without checking for Invalid or None. An unknown k writes to the
                    // unused Invalid entry, and an unknown f unbinds the button.
                    m_map.put(hb, f);

                    Log.d(TAG, "KeyMap.Init - hb: " + n_k.getNodeValue() + " f: " + n_f.getNodeValue());
                }
            }
        }
        catch (XPathExpressionException xpex) {
            Log.e(TAG, "KeyMap.Init - xpex: " + xpex.toString());
        }
        catch (Exception ex) {
            Log.e(TAG, "KeyMap.Init - ex: " + ex.toString());
        }
    }

    /**
     * Maps a key code to a button, then reads that button's current action from the table. The
     * case labels follow Android KeyEvent numbering. Codes not listed, such as 29, fall through
     * and return None. For example, 19 selects D_Pad_Up and returns Up under the defaults.
     */
    public Function get(int keycode) {
        Function f = Function.None;
        Log.d(TAG, "KeyMap.get - keycode: " + keycode);

        switch(keycode) {
            case 4:  // BACK
                f = m_map.get(HandsetButton.Back);
                break;
            case 19:  // D-pad up
                f = m_map.get(HandsetButton.D_Pad_Up);
                break;
            case 20:  // D-pad down
                f = m_map.get(HandsetButton.D_Pad_Down);
                break;
            case 21:  // D-pad left
                f = m_map.get(HandsetButton.D_Pad_Left);
                break;
            case 22:  // D-pad right
                f = m_map.get(HandsetButton.D_Pad_Right);
                break;
            case 23:  // D-pad center
                f = m_map.get(HandsetButton.D_Pad_Center);
                break;
            case 32:  // D key
                f = m_map.get(HandsetButton.Key_D);
                break;
            case 40:  // L key
                f = m_map.get(HandsetButton.Key_L);
                break;
            case 41:  // M key
                f = m_map.get(HandsetButton.Key_M);
                break;
            case 43: // O key
                f = m_map.get(HandsetButton.Key_O);
                break;
            case 44: // P key
                f = m_map.get(HandsetButton.Key_P);
                break;
            case 45: // Q key
                f = m_map.get(HandsetButton.Key_Q);
                break;
            case 46: // R key
                f = m_map.get(HandsetButton.Key_R);
                break;
            case 49: // U key
                f = m_map.get(HandsetButton.Key_U);
                break;
            case 51: // W key
                f = m_map.get(HandsetButton.Key_W);
                break;
            case 52: // X key
                f = m_map.get(HandsetButton.Key_X);
                break;
            case 54: // Z key
                f = m_map.get(HandsetButton.Key_Z);
                break;
            case 66:  // enter
                f = m_map.get(HandsetButton.Enter);
                break;
            // Numpad enter shares the D_Pad_Center binding, not the Enter binding, so rebinding
            // dp_c in the XML changes both keys.
            case 160: // numpad enter
                f = m_map.get(HandsetButton.D_Pad_Center);
                break;
            case 96:  // A button
                f = m_map.get(HandsetButton.A);
                break;
            case 97:  // B button
                f = m_map.get(HandsetButton.B);
                break;
            case 99:  // X button
                f = m_map.get(HandsetButton.X);
                break;
            case 100: // Y button
                f = m_map.get(HandsetButton.Y);
                break;
            case 102: // L1 button
                f = m_map.get(HandsetButton.L1);
                break;
            case 103: // R1 button
                f = m_map.get(HandsetButton.R1);
                break;
        }

        return (f);
    }
}
