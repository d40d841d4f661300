/*
 * Resolves where each known configuration and content file lives, reads those files, and turns
 * them into config objects, multicast endpoints, build information and user settings. File
 * locations come from NativeInterface resources, the local files folder or the external cache
 * folder. Init has to run first: it stores the Context and resolves both folders, which stay
 * cached in static fields that later path lookups read. Loading custom.xml or asxiconfig.xml
 * records a SystemError status, and parsing asxiconfig.xml also sets the aircraft type and the
 * street-map server fields that later calls read. Other methods download, unzip, copy and delete
 * files, pick a server address, append to a startup log, and can wipe cached content and kill the
 * process to force a restart.
 */
package com.galtebex.asxi.airshowlib.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.states.POIData;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.util.sax.CustomXMLConfig;
import com.galtebex.asxi.airshowlib.util.sax.CustomXMLSaxHandler;
import com.galtebex.asxi.airshowlib.util.sax.TickerAdItemXML;
import com.galtebex.asxi.airshowlib.util.sax.TickerAdSaxHandler;
import com.galtebex.asxi.airshowlib.util.sax.UserSettingsSaxHandler;
import com.galtebex.asxi.airshowlib.util.sax.UserSettingsXML;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Every field and method declared directly in this class is static, so all callers share one set
 * of resolved folders, error statuses and parsed values.
 */
public class SystemUtilities
{
    /**
     * Mutable holder that pairs a part number with a build date. parseReleaseTxt and
     * parseCustomXml produce it, and ContentChangeHasOccurred compares only its part number.
     */
    public static class BuildInfo
    {
        /**
         * The argument order is part number first, then date. parseReleaseTxt passes its variable
         * named date as the part number and its partLine value as the date.
         */
        public BuildInfo(String partnumber, Date builDate)
        {
            _partNumber = partnumber;
            _buildDate = builDate;
        }

        public Date getBuildDate()
        {
            return _buildDate;
        }

        public void setBuildDate(Date buildDate)
        {
            this._buildDate = buildDate;
        }

        public String getPartNumber()
        {
            return _partNumber;
        }

        public void setPartNumber(String partNumber)
        {
            this._partNumber = partNumber;
        }

        private Date   _buildDate;
        private String _partNumber;
    }

    /**
     * Keys for getASXiFilePath. Each key maps to one path, which is either resolved through
     * NativeInterface or built from the local files folder or cache folder.
     */
    public enum ASXiFile
    {
        Custom,
        ASXiConfig,
        System,
        UserConfig,
        AdConfig,
        CustomOverride,
        ResetUserSettingsFlag,
        ResolutionMap
    }

    /**
     * Status of the last asxiconfig.xml or custom.xml load, where None means success. The two
     * fields holding it are null until Init or ReInit runs.
     */
    public enum SystemError
    {
        ConnectionFailed,
        RemoteFileNotFound,
        LocalFileNotFound,
        Other,
        None
    }

    /**
     * Must run before any path or folder lookup, because those read _context whenever a folder is
     * not yet cached. The devMode flag only affects the files folder the first time it is
     * resolved, since getLocalFilesFolder keeps its first non-empty result.
     */
    public static void Init(Context context, boolean devMode, boolean testMode)
    {
        _devMode = devMode;
        _testMode = testMode;
        ReInit(context);
    }

    /**
     * Swaps in a new context and asks for both folders. A folder that is already non-empty stays
     * cached, so a new context does not move it. Both error statuses are then reset to None.
     */
    public static void ReInit(Context context)
    {
        _context = context;

        // The return values are ignored; these calls only fill the cached folder fields.
        getLocalFilesFolder(context, _devMode);
        getLocalCacheFolder(_context);

        _asxiConfigError = SystemError.None;
        _customXmlError = SystemError.None;
    }

    public static boolean isTestMode()
    {
        return _testMode;
    }

    public static SystemError getASXiConfigError()
    {
        return _asxiConfigError;
    }

    public static SystemError getCustomXmlError()
    {
        return _customXmlError;
    }

    /**
     * Returns null when the file does not exist or when reading or parsing throws, and
     * readUserSettings treats null as "no saved settings". The whole file is first read into a
     * string, so the parser is given characters rather than bytes.
     */
    public static UserSettingsXML parseUserSettingsXML()
    {
        String userSettingsXML = SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.UserConfig);
        if (!(new File(userSettingsXML).exists()))
            return null;

        UserSettingsSaxHandler handler = new UserSettingsSaxHandler();
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(handler);
            FileInputStream fileStream = new FileInputStream(userSettingsXML);
            String strCustomXml = StringUtilities.convertStreamToString(fileStream);
            fileStream.close();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(strCustomXml));
            xmlReader.parse(is);
            return handler.getUserSettings();
        } catch (Exception e)
        {
            Log.e(TAG, "STARTUP parseUserSettingsXML " + e.getMessage());
        }

        return null;
    }

    /**
     * Uses the same read-then-parse steps as parseUserSettingsXML, but the factory is not
     * namespace aware and an empty path is rejected before the existence check. Returns null on a
     * missing file or on any error.
     */
    public static List<TickerAdItemXML> parseAdConfigXML()
    {
        try
        {
            String adConfigXML = SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.AdConfig);
            if (adConfigXML.isEmpty())
                return null;
            if (!(new File(adConfigXML).exists()))
                return null;

            TickerAdSaxHandler handler = new TickerAdSaxHandler();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(handler);
            FileInputStream fileStream = new FileInputStream(adConfigXML);
            String strCustomXml = StringUtilities.convertStreamToString(fileStream);
            fileStream.close();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(strCustomXml));
            xmlReader.parse(is);
            return handler.getTickerAds();
        } catch (Exception e)
        {
            Log.e(TAG, "parseAdConfigXML error: " + e.getMessage());
        }

        return null;
    }

    /**
     * On failure the caller gets a default CustomXMLConfig instead of null, so it has to check
     * getCustomXmlError to tell defaults from real content. An unresolved path gives
     * RemoteFileNotFound, and a read or parse failure gives Other.
     */
    public static CustomXMLConfig buildConfigObjectModel(String serverIp)
    {
        String customXmlPath = SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.Custom);

        if (customXmlPath == null || customXmlPath.isEmpty())
        {
            _customXmlError = SystemError.RemoteFileNotFound;
            return new CustomXMLConfig();
        }

        CustomXMLSaxHandler handler = new CustomXMLSaxHandler();

        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(handler);
            FileInputStream fileStream = new FileInputStream(
                    SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.Custom));
            String strCustomXml = StringUtilities.convertStreamToString(fileStream);
            fileStream.close();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(strCustomXml));
            xmlReader.parse(is);
            // The status is cleared only after a successful parse, so an error left by an earlier
            // attempt does not stay set.
            _customXmlError = SystemError.None;
            return handler.getCustomConfig();
        } catch (Exception e)
        {
            _customXmlError = SystemError.Other;
            Log.e(TAG, "STARTUP BuildConfigObjectModel " + e.getMessage());
        }
        // As for a missing file: the defaults, with the error telling the file was not valid
        return new CustomXMLConfig();
    }

    /**
     * Fetches custom.xml from the given host into the local path that getASXiFilePath(Custom)
     * resolves. The return value and _customXmlError both reflect the outcome.
     */
    public static boolean downloadCustomXmlFromServer(String serverIp)
    {
        String strCustomXmlUrl = "http://" + serverIp + "/asxig/config/custom.xml";

        if (!DownloadFromUrl(strCustomXmlUrl, SystemUtilities.getASXiFilePath(ASXiFile.Custom), null))
            _customXmlError = SystemError.Other;
        else
            _customXmlError = SystemError.None;
        return (_customXmlError == SystemError.None);
    }

    /**
     * Sends a HEAD request and returns true only for status 200, so a redirect or any other status
     * counts as absent. setFollowRedirects is a process-wide static setting, so redirects stay off
     * for every HttpURLConnection created afterwards. Any exception yields false.
     */
    public static boolean doesFileExistOnServer(String fileUrl)
    {
        boolean fileExists = false;
        try
        {
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(fileUrl).openConnection();
            con.setRequestMethod("HEAD");
            fileExists = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
            con.disconnect();
        } catch (Exception e)
        {
            fileExists = false;

            Log.e(TAG, "doesFileExistOnServer(" + fileUrl + "):" + e.getMessage());
        }

        return fileExists;
    }

    /**
     * Reads asxiconfig.xml through NativeInterface and parses its multicast endpoint. The error
     * status is chosen in this order: a null path gives RemoteFileNotFound, an IOException gives
     * LocalFileNotFound, and any other exception gives Other. A non-null MulticastAddressInfo is
     * always returned.
     */
    public static MulticastAddressInfo getFlightDataInterfaceFromServer(String serverIp)
    {
        String configPath = "";
        MulticastAddressInfo mcast = null;
        SystemError error = SystemError.None;
        try
        {
            configPath = NativeInterface.getResource("/asxig/config/asxiconfig.xml", false);
            Log.d(TAG, "NativeInterface.getResource(/asxig/config/asxiconfig.xml) filepath = " + configPath);
            if (configPath == null)
            {
                error = SystemError.RemoteFileNotFound;
            } else
            {
                FileInputStream fileStream = new FileInputStream(configPath);
                String strConfig = StringUtilities.convertStreamToString(fileStream);

                fileStream.close();
                mcast = parseASXiConfig(strConfig);
            }
        } catch (IOException e)
        {
            Log.e(TAG, String.format(Locale.US, "Could not read file %s - error: %s", configPath, e.getMessage()));
            error = SystemError.LocalFileNotFound;
        } catch (Exception e)
        {
            Log.e("ASXiUtilities", "getFlightDataInterfaceFromServer: " + e.getMessage());
            error = SystemError.Other;
        }

        // Falls back to eth0 on loopback port 0. For example, if the file reads fine but has no
        // port attribute, parseASXiConfig returns null while error is still None, so the status
        // becomes Other and this fallback is returned.
        if (mcast == null)
        {
            mcast = new MulticastAddressInfo("eth0", new InetSocketAddress("127.0.0.1", 0));
            if (error == SystemError.None)
                error = SystemError.Other;
        }

        _asxiConfigError = error;
        return mcast;
    }

    /**
     * Local variant that reads asxi/config/asxiconfig.xml under the files folder. It returns null
     * when the file is absent or on any error, and records no SystemError. A successful parse
     * still updates the aircraft type and street-map fields through parseASXiConfig.
     */
    public static MulticastAddressInfo getFlightDataInterface()
    {
        String configPath = _localFilesFolder + "/asxi/config/asxiconfig.xml";

        try
        {
            File configFile = new File(configPath);
            if (configFile.exists())
            {
                FileInputStream fileStream = new FileInputStream(configFile);
                String strConfig = StringUtilities.convertStreamToString(fileStream);
                fileStream.close();

                return parseASXiConfig(strConfig);
            }
        } catch (Exception e)
        {
            Log.e("ASXiUtilities", "getFlightDataInterface: " + e.getMessage());
        }

        return null;
    }

    /**
     * Returns the first non-loopback address of the requested family, in the order the platform
     * lists interfaces and their addresses, as uppercase text. Returns "" when nothing matches or
     * when enumeration throws.
     */
    public static String getIPAddress(boolean useIPv4)
    {
        try
        {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces)
            {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs)
                {
                    if (!addr.isLoopbackAddress())
                    {
                        String sAddr = addr.getHostAddress().toUpperCase(Locale.US);
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (useIPv4)
                        {
                            if (isIPv4)
                                return sAddr;
                        } else
                        {
                            if (!isIPv4)
                            {
                                // For example, "fe80::1%wlan0" is uppercased to "FE80::1%WLAN0"
                                // and then cut at '%' to give "FE80::1".
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex)
        {
        }
        return "";
    }

    /**
     * Thin wrapper that resolves the key to a path and runs one XPath query as a string.
     */
    public static String parseASXiXmlFile(ASXiFile iFile, String xPathQuery)
    {
        return parseXmlFile(getASXiFilePath(iFile), xPathQuery);
    }

    /**
     * Returns "" both when the document cannot be loaded and when the query fails or matches
     * nothing, so callers cannot tell these cases apart.
     */
    public static String parseXmlFile(String filePath, String xPathQuery)
    {
        Document document = getXmlDocument(filePath);
        if (document != null)
        {
            return queryXmlDocument(document, xPathQuery);
        }
        return "";
    }

    /**
     * Server-side resources go through NativeInterface.getResource, whose result is passed back
     * unchanged (buildConfigObjectModel checks it for null). Local paths are built from the cached
     * files or cache folder, so they depend on Init having resolved those folders.
     */
    public static String getASXiFilePath(ASXiFile iFile)
    {
        String path = "";
        switch (iFile)
        {
            case ASXiConfig:
                path = NativeInterface.getResource("/asxig/config/asxiconfig.xml", false);
                break;
            case AdConfig:
                path = NativeInterface.getResource("/asxig/customer_content/asxi-ad-config.xml", false);
                break;
            case Custom:
                path = NativeInterface.getResource("/asxig/config/custom.xml", false);
                Log.d(TAG, "NativeInterface.getResource(/asxig/config/custom.xml) filepath = " + path);
                break;
            case CustomOverride:
                path = _localFilesFolder + "/asxi/config/custom.xml";
                break;
            case UserConfig:
                path = SystemUtilities.getLocalCacheFolder() + "/" + _userConfigFile;
                break;
            case System:
                path = NativeInterface.getResource("/asxig/config/system3d.xml", true);
                break;
            case ResetUserSettingsFlag:
                path = SystemUtilities.getLocalCacheFolder() + "/" + SystemUtilities.RESET_SETTINGS_FLAG;
                break;
            case ResolutionMap:
                path = _localFilesFolder + "/asxi/config/resolution_map.xml";
            break;
            default:
                return "";
        }
        return path;
    }

    /**
     * Looks up a numeric client id in cids.json through three nested keys: the aircraft type set
     * by parseASXiConfig, then acType_lev, then cabinClassName_ut. For example, with aircraft type
     * "abc" it reads json["abc"][acType_lev][cabinClassName_ut]. Returns 0 when any key is empty,
     * the resource is not resolved, or reading or JSON lookup fails, so 0 means "no id".
     */
    public static int getClientIdFromKeys(String acType_lev, String cabinClassName_ut)
    {
        if (_aircraftType.isEmpty() || acType_lev.isEmpty() || cabinClassName_ut.isEmpty())
        {
            Log.e(TAG, "getClientIdFromAircraft aircraft, cabin class or lrutype is empty: [%s],[%s],[%s]",
                    _aircraftType, acType_lev, cabinClassName_ut);
            return 0;
        }
        int cid = 0;

        String cidsJSON = NativeInterface.getResource("/asxig/config/cids.json", true);

        if (cidsJSON == null)
        {
            Log.e(TAG, "getClientIdFromAircraft: cids.json not found [%s]", "/asxig/config/cids.json");
            return 0;
        }

        FileInputStream fileStream = null;
        try
        {
            String strAll;
            fileStream = new FileInputStream(cidsJSON);

            // The file is memory-mapped read-only and decoded in one pass with the platform
            // default charset.
            FileChannel fc = fileStream.getChannel();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

            strAll = Charset.defaultCharset().decode(bb).toString();

            cid = new JSONObject(strAll).getJSONObject(_aircraftType).getJSONObject(acType_lev).getInt(cabinClassName_ut);
        } catch (FileNotFoundException e)
        {
            Log.e(TAG, "getClientIdFromAircraft: " + e.getMessage());
        } catch (JSONException e)
        {
            Log.e(TAG, "getClientIdFromAircraft: " + e.getMessage());
        } catch (Exception e)
        {
            Log.e(TAG, "getClientIdFromAircraft() cids error: " + e.getMessage());
        } finally
        {
            try
            {
                fileStream.close();
            } catch (Exception e)
            {
                Log.e(TAG, "Excpetion failure to close stream: " + e.getMessage());
            }
        }

        return cid;
    }

    /**
     * Returns null when the file is missing or does not parse.
     */
    public static Document getDocumentObject(ASXiFile iFile)
    {
        return getXmlDocument(getASXiFilePath(iFile));
    }

    /**
     * Evaluates the query in string form, so a node-set result gives the text of its first node.
     * Returns "" when compiling or evaluating throws.
     */
    public static String queryXmlDocument(Document document, String xPathQuery)
    {
        String value = "";
        try
        {
            XPath xPath = XPathFactory.newInstance().newXPath();
            value = xPath.compile(xPathQuery).evaluate(document).toString();
        } catch (Exception e)
        {
            Log.e(TAG, "queryXmlDocument(" + xPathQuery + "): " + e.getMessage());
        }

        return value;
    }

    /**
     * Works in two phases: read the file into a string, then parse it with DOM. A missing file
     * returns null at once. A read failure leaves strXml empty, so the parse fails too and the
     * result is again null.
     */
    public static Document getXmlDocument(String filePath)
    {
        String strXml = "";

        try
        {
            File fileHandle = new File(filePath);
            if (!fileHandle.exists())
            {
                Log.e(TAG, "parseXmlFile() - File %s does not exist", filePath);
                return null;
            }

            // This is the document we want to parse
            FileInputStream fileStream = new FileInputStream(fileHandle);
            strXml = StringUtilities.convertStreamToString(fileStream);
            fileStream.close();
        } catch (Exception e)
        {
            Log.e(TAG, "getXmlDocument-1(" + filePath + "): " + e.getMessage());
        }

        try
        {
            InputSource inputSource = null;
            inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(strXml));
            inputSource.setEncoding("UTF-8");

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document document = docBuilder.parse(inputSource);

            return document;
        } catch (Exception e)
        {
            Log.e(TAG, "getXmlDocument-2(" + filePath + "): " + e.getMessage());
        }
        return null;
    }

    /**
     * Builds the multicast endpoint from the port, ip and c_dev_iface attributes of
     * asxi_config/flight_data/multicast. If anything throws before the endpoint is built, the
     * method returns null. If a later step throws, the endpoint is kept but the remaining aircraft
     * and street-map updates are skipped, so the order of these steps matters.
     */
    public static MulticastAddressInfo parseASXiConfig(String configXml)
    {
        MulticastAddressInfo mcast = null;
        try
        {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            InputSource inputSource =  new InputSource();
            inputSource.setCharacterStream(new StringReader(configXml));
            inputSource.setEncoding("UTF-8");

            Document doc = docBuilder.parse(inputSource);
            XPathFactory xPathFactory = XPathFactory.newInstance();
            XPath xPath = xPathFactory.newXPath();

            // A missing port attribute evaluates to "", which makes parseInt throw, so the whole
            // method returns null and no other field is updated.
            int port = Integer.parseInt(
                    xPath.compile("//asxi_config/flight_data/multicast/@port").evaluate(doc).toString());
            String ipAddress = xPath.compile("//asxi_config/flight_data/multicast/@ip").evaluate(doc).toString();
            String deviceName = xPath.compile("//asxi_config/flight_data/multicast/@c_dev_iface").evaluate(doc).toString();

            InetSocketAddress inetSocketAddress = new InetSocketAddress(ipAddress, port);
            mcast = new MulticastAddressInfo(deviceName, inetSocketAddress);

            String tmpAircraft = xPath.compile("//asxi_config/symbols/@aircraft_type").
                    evaluate(doc).toString();

            // The symbols aircraft_type attribute takes priority, and flight_data/@aircraft is
            // read only when that attribute is empty. A value is stored only when it starts with
            // 'e'; the first character is dropped and the rest lowercased, so "eXYZ" becomes
            // "xyz". Any other value leaves the previous _aircraftType in place.
            if (!tmpAircraft.isEmpty())
            {
                if (tmpAircraft.indexOf('e') == 0)
                {
                    _aircraftType = tmpAircraft.substring(1).toLowerCase(Locale.US);
                }
            }
            else
            {
                tmpAircraft = xPath.compile("//asxi_config/flight_data/@aircraft").
                        evaluate(doc).toString();

                if (!tmpAircraft.isEmpty())
                {
                    if (tmpAircraft.indexOf('e') == 0)
                    {
                        _aircraftType = tmpAircraft.substring(1).toLowerCase(Locale.US);
                    }
                }
            }

            // The street-map fields are overwritten only when the attributes are present and
            // non-empty, so their declared defaults survive a config file without a street_maps
            // element.
            String streetMapsServerIP = xPath.compile("//asxi_config/street_maps/@ip")
                    .evaluate(doc).toString();
            if (streetMapsServerIP != null && !streetMapsServerIP.isEmpty())
                _streetMapsServerIpAddress = streetMapsServerIP;
            String streetMapsServerPort = xPath.compile("//asxi_config/street_maps/@port")
                    .evaluate(doc).toString();
            if (streetMapsServerPort != null && !streetMapsServerPort.isEmpty())
                _streetMapsServerPort = streetMapsServerPort;
        } catch (Exception e)
        {
            Log.e("ASXiUtilities",
                    "parseASXiConfig(" + configXml + "): " + e.getMessage());
        }
        return mcast;
    }

    public static String GetACType()
    {
        return _aircraftType;
    }

    /**
     * The arguments are stored in static fields that the body then reads. The response is copied
     * to localFile in 8 KB chunks. Returns true only when the loop finishes and the output stream
     * closes without an exception.
     */
    public static boolean DownloadFromUrl(String urlToDownload, String localFile, Handler progressUpdate)
    {
        _urlToDownload = urlToDownload;
        _localDownloadFile = localFile;
        _progressUpdate = progressUpdate;

        boolean success = false;
        InputStream inputStream = null;
        FileOutputStream fileOutput = null;
        try
        {
            URL url = new URL(_urlToDownload);
            URLConnection connection = url.openConnection();

            inputStream = connection.getInputStream();
            File file = new File(_localDownloadFile);
            fileOutput = new FileOutputStream(file);

            // getContentLength returns -1 when the server sends no length, so the progress total
            // can be -1.
            long totalBytes = connection.getContentLength();
            long totalRead = 0;

            // download the file
            byte[] buffer = new byte[8192];
            int bufferLength;
            // The loop ends when read returns -1 at end of stream, and it also stops on a
            // zero-length read.
            while ((bufferLength = inputStream.read(buffer)) > 0)
            {

                fileOutput.write(buffer, 0, bufferLength);
                totalRead += bufferLength;

                // Update the progress
                if (_progressUpdate != null)
                {
                    Message msg = new Message();
                    // Progress text is "read|total". For example, after the first full chunk of a
                    // 20000-byte file the message is "8192|20000".
                    msg.obj = String.format(Locale.US, "%d|%d", totalRead, totalBytes);
                    _progressUpdate.sendMessage(msg);
                }

            }

            // close the output stream when complete //
            fileOutput.close();

            success = true;
            writeLog("ASXiUtilities", "Downloaded the file: " + urlToDownload, true);
        } catch (Exception e)
        {
            writeLog("ASXiUtilities", "Error downloading content file: " + e.getMessage(), true);
        } finally
        {
            close(inputStream);
            close(fileOutput);
        }

        return success;
    }

    /**
     * Overrides the cached files folder, and every later path lookup uses it. The folder and any
     * missing parents are created when they do not exist.
     */
    public static void setLocalFilesFolder(String path)
    {
        _localFilesFolder = path;
        File filesFolder = new File(_localFilesFolder);
        if (!filesFolder.exists())
            filesFolder.mkdirs();
    }

    /**
     * Passes devMode false, which only matters when the folder has not been cached yet.
     */
    public static String getLocalFilesFolder()
    {
        return getLocalFilesFolder(_context, false);
    }

    public static String getLocalFilesFolder(boolean bDevMode)
    {
        return getLocalFilesFolder(_context, bDevMode);
    }

    /**
     * Clears the cache first so the next lookup resolves the folder from scratch, for example
     * after the environment file has changed.
     */
    public static String getLocalFilesFolderNoCache(boolean bDevMode)
    {
        _localFilesFolder = "";
        return getLocalFilesFolder(bDevMode);
    }

    /**
     * On MPU hardware the folder comes from PATH_TO_ASXI in /var/etc/asxi.env, falling back to a
     * fixed sdcard path under the package name. Otherwise, the listed manufacturers or dev mode
     * choose the sdcard path and every other device chooses a fixed squash path. If the chosen
     * folder does not exist, the app's external files directory is used. The first result is
     * cached.
     */
    private static String getLocalFilesFolder(Context context, boolean bDevMode)
    {
        if (HardwareCapabilities.isMPU())
        {
            try
            {
                if (_localFilesFolder.isEmpty())
                {
                    File asxienv = new File("/var/etc/asxi.env");
                    FileInputStream fileStream = new FileInputStream(asxienv);
                    String asxiEnv = StringUtilities.convertStreamToString(fileStream);
                    fileStream.close();
                    _localFilesFolder = parseASXiENV(asxiEnv);
                }
            } catch (Exception e)
            {
                // A read error is treated the same as a missing value, so the sdcard fallback
                // below takes over.
                _localFilesFolder = "";
            }

            if (_localFilesFolder.isEmpty())
            {
                File dlDataFolder = new File("/storage/sdcard0/Android/data/" + context.getPackageName() + "/files");
                Log.e(TAG, "Failed to set the local files path for MPU. Using default = %s",
                        dlDataFolder.getAbsoluteFile());
                _localFilesFolder = dlDataFolder.getAbsolutePath();
            }
        }

        if (_localFilesFolder.isEmpty())
        {
            _localFilesFolder = null;

            File filesFolder;
            if (Build.MANUFACTURER.contains("Amazon") ||
                    Build.MANUFACTURER.contains("asus") ||
                    Build.MANUFACTURER.contains("NVIDIA") ||
                    Build.MANUFACTURER.contains("Sony") ||
                    Build.MANUFACTURER.contains("samsung") ||
                    bDevMode)
                filesFolder = new File("/storage/sdcard0/Android/data/" + context.getPackageName() + "/files");
            else
                filesFolder = new File("/tmp/media/other/z-asxi3dnbdcontent.squash");
            if (!filesFolder.exists())
            {
                filesFolder = context.getExternalFilesDir(null);
                Log.e(TAG, "Failed to set the local files path. Using default = %s",
                        filesFolder.getAbsoluteFile());
            }
            _localFilesFolder = filesFolder.getAbsolutePath();
        }

        return _localFilesFolder;
    }

    /**
     * Takes the first line that contains PATH_TO_ASXI but not PATH_TO_ASXI_CONTENT. The value
     * starts 14 characters after the key (the 12-character key plus two more), is trimmed, and
     * loses its last two characters. For example, PATH_TO_ASXI="/p"; gives /p";, which becomes /p.
     * Returns "" when no line matches or the data is empty.
     */
    public static String parseASXiENV(String data)
    {
        String returnData = "";

        try
        {
            if (!data.isEmpty())
            {
                String linearr[] = null;

                Log.d(TAG, "parseASXiENV TOP ");
                linearr = data.split("\n");

                for (int i = 0; i < linearr.length; i++)
                {
                    Log.d(TAG, "parseASXiENV line is " + linearr[i]);
                    if (linearr[i].contains("PATH_TO_ASXI") &&
                            (!linearr[i].contains("PATH_TO_ASXI_CONTENT")))
                    {
                        Log.d(TAG, "parseASXiENV line is " + linearr[i]);
                        int start = linearr[i].indexOf("PATH_TO_ASXI") + 14;
                        returnData = linearr[i].substring(start);
                        returnData = returnData.trim();
                        returnData = returnData.substring(0, returnData.length() - 2);
                        Log.d(TAG, "PATH_TO_ASXI is " + returnData + " in /var/env/asxi.env");
                        break;
                    }
                }
            }
        } catch (Exception e)
        {
            Log.d(TAG, "cannot find PATH_TO_ASXI and its value in /var/env/asxi.env and its stream properly.");
        }
        return returnData;
    }

    /**
     * Returns "" on non-MPU hardware and on any read error, without logging.
     */
    public static String getLanguageFromFile(String filePath)
    {
        String strLanguage = "";

        if (HardwareCapabilities.isMPU())
        {
            try
            {
                File asxienv = new File(filePath);
                FileInputStream fileStream = new FileInputStream(asxienv);
                String asxiEnv = StringUtilities.convertStreamToString(fileStream);
                fileStream.close();

                strLanguage = parseASXiENVLanguage(asxiEnv);
            } catch (Exception e)
            {

            }
        }

        return strLanguage;
    }

    /**
     * Takes the first line that contains LANGUAGE. The value starts 10 characters after the key
     * (the 8-character key plus two more), is trimmed, and loses its last character. For example,
     * LANGUAGE="eng" gives eng", which becomes eng.
     */
    public static String parseASXiENVLanguage(String data)
    {
        String returnData = "";
        try
        {
            if (!data.isEmpty())
            {
                String linearr[] = null;

                Log.d(TAG, "parseASXiENV language TOP ");
                linearr = data.split("\n");

                for (int i = 0; i < linearr.length; i++)
                {
                    Log.d(TAG, "parseASXiENV language line is " + linearr[i]);
                    if (linearr[i].contains("LANGUAGE"))
                    {
                        Log.d(TAG, "parseASXiENV language line is " + linearr[i]);
                        int start = linearr[i].indexOf("LANGUAGE") + 10;
                        returnData = linearr[i].substring(start);
                        returnData = returnData.trim();
                        returnData = returnData.substring(0, returnData.length() - 1);
                        Log.d(TAG, "LANGUAGE is " + returnData + " in /var/env/asxi.env");
                        break;
                    }
                }
            }
        } catch (Exception e)
        {
            Log.d(TAG, "cannot find LANGUAGE and its value in /var/env/asxi.env and its stream properly.");
        }
        return returnData;
    }


    /**
     * Needs _context from Init whenever the folder is not cached yet.
     */
    public static String getLocalCacheFolder()
    {
        return getLocalCacheFolder(_context);
    }

    /**
     * Caches the path once it is non-empty. If the external cache directory is null or missing,
     * the field stays "" and each call tries again.
     */
    private static String getLocalCacheFolder(Context context)
    {
        if (_localCacheFolder.isEmpty())
        {
            File cacheFolder = context.getExternalCacheDir();
            if (cacheFolder != null && cacheFolder.exists())
                _localCacheFolder = cacheFolder.getAbsolutePath();
        }

        return _localCacheFolder;
    }

    /**
     * Resolved once and cached. The listed manufacturers log into the local files folder, and
     * every other device logs to a fixed /tmp path.
     */
    public static String getLogFilePath()
    {
        if (_logFilePath.isEmpty())
        {
            if ((Build.MANUFACTURER.contains("Amazon")) ||
                    (Build.MANUFACTURER.contains("samsung")) ||
                    (Build.MANUFACTURER.contains("Sony")) ||
                    (Build.MANUFACTURER.contains("NVIDIA")) ||
                    (Build.MANUFACTURER.contains("asus")))
                _logFilePath = SystemUtilities.getLocalFilesFolder();
            else
                _logFilePath = "/tmp/pluginlog";
        }
        return _logFilePath;
    }

    /**
     * Flag files live directly in the cache folder. Returns true whether the file was created or
     * already existed, and false only when createNewFile throws.
     */
    public static boolean writeFlagFile(String fileName)
    {
        File flagFile = new File(_localCacheFolder + "/" + fileName);

        try
        {
            flagFile.createNewFile();
            return true;
        } catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Refuses any absolute path shorter than five characters. For example, an empty cache folder
     * and an empty name give "/", which has length 1 and is rejected before delete can run.
     */
    public static boolean deleteFlagFile(String fileName)
    {
        File flagFile = new File(_localCacheFolder + "/" + fileName);

        // Use the getAbsolutePath length to determine if the file is legit
        if(flagFile.getAbsolutePath().length() < 5)
        {
            writeLog("ASXiUtilities", "deleteFlagFile() - invalid file specified", true);
            return false;
        }

        return flagFile.delete();
    }

    public static boolean readFlagFile(String fileName)
    {
        File flagFile = new File(_localCacheFolder + "/" + fileName);
        if (flagFile.exists())
            return true;

        return false;
    }

    /**
     * Checks a fixed /tmp path that does not depend on the cache folder.
     */
    public static boolean writeableFlagFileExists()
    {
        File flagFile = new File("/tmp/asxi.writeable");
        return flagFile.exists();
    }

    /**
     * Fetches release.txt from the host over HTTP and parses it with parseReleaseTxt. Returns null
     * on any connection, read or parse failure. The connection and scanner are released in
     * finally, whatever the outcome.
     */
    public static BuildInfo checkServerContentVersion(String host)
    {
        BuildInfo reData = null;
        Scanner s = null;
        HttpURLConnection urlConnection = null;
        try
        {
            String remoteFilePath = String.format(Locale.US, "http://%s/asxig/web/content/release.txt", host);
            URL url = new URL(remoteFilePath);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            // The \A delimiter matches only at the start of input, so next() returns the entire
            // body as one token.
            s = new Scanner(in).useDelimiter("\\A");
            reData = parseReleaseTxt(s.hasNext() ? s.next() : "");

        } catch (Exception e)
        {
            Log.e("ASXiUtilities", "checkServerContentVersion(" + host + "): " + e.getMessage());
        } finally
        {
            if (urlConnection != null)
                urlConnection.disconnect();

            if (s != null)
                s.close();
        }

        return reData;
    }

    /**
     * Reads asxi/release.txt under the cached files folder. Returns null when the file is missing
     * or does not parse, logging to the startup log.
     */
    public static BuildInfo checkLocalContentVersion()
    {
        BuildInfo reData = null;
        try
        {
            File localFile = new File(_localFilesFolder + "/asxi/release.txt");
            FileInputStream fileStream = new FileInputStream(localFile);
            String strConfig = StringUtilities.convertStreamToString(fileStream);
            fileStream.close();

            reData = parseReleaseTxt(strConfig);
        } catch (Exception e)
        {
            writeLog("ASXiUtilities", "checkLocalContentVersion: " + e.getMessage(), true);
        }

        return reData;
    }

    /**
     * The first trimmed line is parsed in the US locale as weekday name, month name, day, year,
     * 12-hour time and an AM/PM marker. The text after the last "Part#:" line becomes the part
     * number. Empty data leaves partLine as "", which fails to parse, so the result is null.
     */
    public static BuildInfo parseReleaseTxt(String data)
    {
        BuildInfo reData = null;

        try
        {
            // The first line holds the build date, the "Part#:" line the part number
            String partLine = "";
            String date = "";
            if (!data.isEmpty())
            {
                String linearr[] = data.split("\n");
                partLine = linearr[0].trim();

                for (String s : linearr)
                {
                    if (s.contains("Part#:"))
                    {
                        // "Part#:" has six characters, so adding 7 also skips the character after
                        // the colon. For example, "Part#: 12-A" gives "12-A".
                        int start = s.indexOf("Part#:") + 7;
                        date = s.substring(start).trim();
                    }
                }

            }

            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy hh:mm:ss a", Locale.US);
            Date partDate = sdf.parse(partLine);
            reData = new BuildInfo(date, partDate);
            Log.d("ASXiUtilities", "custom.xml build date = " + sdf.format(partDate));
            Log.d("ASXiUtilities", "custom.xml part number = " + date);
        } catch (Exception e)
        {
            writeLog("ASXiUtilities", "parseReleaseTxt(" + data + "): " + e.getMessage(), true);
        }
        return reData;
    }

    /**
     * Reads lines of the form LOG_DIR=value, keeping only lines that split into exactly two parts
     * on '=' and removing single quotes. For example, LOG_DIR='/var/x' gives /var/x. The last
     * matching line wins, and "" is returned when none match.
     */
    public static String parsePluginInfoFile(String data)
    {
        String logDirectory = "";
        try
        {
            if (!data.isEmpty())
            {
                String linearr[] = data.split("\n");

                for (String s : linearr)
                {
                    if (s.contains("LOG_DIR"))
                    {
                        String[] keyValue = s.split("=");
                        if (keyValue.length == 2)
                            logDirectory = keyValue[1].trim().replace("'", "");
                    }
                }
            }

            Log.d("ASXiUtilities", "System Log Directory = " + logDirectory);
            return logDirectory;
        } catch (Exception e)
        {
            writeLog("ASXiUtilities", "parsePluginInfoFile(" + data + "): " + e.getMessage(), true);
        }
        return "";
    }

    /**
     * Returns null when the file is missing or when parseCustomXml fails.
     */
    public static BuildInfo parseCustomXmlFile(String filePath)
    {
        BuildInfo reData = null;
        Log.d("BuildInfo", "parseCustomXmlFile path:" + filePath);
        try
        {
            File customXmlFile = new File(filePath);
            if (!customXmlFile.exists())
            {
                Log.e("BuildInfo", "parseCustomXmlFile - Could not find custom.xml - failed to build menu");
                return null;
            }

            FileInputStream fileStream = new FileInputStream(customXmlFile);
            String strConfig = StringUtilities.convertStreamToString(fileStream);
            fileStream.close();
            reData = parseCustomXml(strConfig);
        } catch (Exception e)
        {
            Log.e("BuildInfo", "parseCustomXmlFile - Exception:" + e.getMessage());
        }
        return reData;
    }

    /**
     * Works like checkServerContentVersion but for custom.xml, with 20-second connect and read
     * timeouts. An empty host returns null before any connection is opened.
     */
    public static BuildInfo parseCustomXmlFileOnServer(String host)
    {
        BuildInfo reData = null;
        Scanner s = null;
        HttpURLConnection urlConnection = null;
        if (host.isEmpty())
            return null;
        try
        {
            String remoteFilePath = "http://" + host + "/asxig/config/custom.xml";
            Log.d("BuildInfo", "parseCustomXmlFileOnServer at " + remoteFilePath);
            URL url = new URL(remoteFilePath);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            s = new Scanner(in).useDelimiter("\\A");
            reData = parseCustomXml(s.hasNext() ? s.next() : "");

        } catch (Exception e)
        {
            Log.e("ASXiUtilities", "parseCustomXmlFileOnServer(" + host + "): " + e.getMessage());
        } finally
        {
            if (urlConnection != null)
                urlConnection.disconnect();

            if (s != null)
                s.close();
        }

        return reData;
    }

    /**
     * Searches the children of each top-level node, which in practice means comments directly
     * under the root element. The first comment containing "Build Information" supplies the build
     * data. From it, a "Date:" line is parsed as MM/dd/yyyy hh:mm:ss a and a "PN:" line gives the
     * part number. A missing or malformed date makes parsing throw, so the result is null.
     */
    public static BuildInfo parseCustomXml(String fixedCustomXml)
    {
        BuildInfo reData = null;

        try
        {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            InputSource inputSource = null;
            Document doc = null;
            inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(fixedCustomXml));
            inputSource.setEncoding("UTF-8");

            doc = docBuilder.parse(inputSource);

            if (doc == null)
            {
                Log.e("BuildInfo", "parseCustomXml - Could not create custom.xml document");
                return null;
            }

            NodeList masterNodeList = doc.getChildNodes();
            String strComment = "";
            // Find the "Build Information" comment
            for (int i = 0; i < masterNodeList.getLength(); i++)
            {
                NodeList nodeList = masterNodeList.item(i).getChildNodes();
                for (int c_count = 0; c_count < nodeList.getLength(); c_count++)
                {
                    if (nodeList.item(c_count).getNodeType() == Node.COMMENT_NODE)
                    {
                        String value = nodeList.item(c_count).getTextContent();
                        if (value.contains("Build Information"))
                        {
                            strComment = value;
                            // Setting both loop indices to their limits ends both loops after the
                            // first match.
                            c_count = nodeList.getLength(); // stop looking
                            i = masterNodeList.getLength(); // stop looking
                        }
                    }
                }
            }

            Log.v("ASXiUtilities", "comment = " + strComment);
            String partLine = "";
            String date = "";
            if (!strComment.isEmpty())
            {
                for (String s : strComment.split("\n"))
                {
                    // "Date:" is tested first, so a line containing both markers counts as the
                    // date. "PN:" has three characters, so adding 4 skips the following space:
                    // "PN: 9" gives "9".
                    if (s.contains("Date:"))
                        date = s.replace("Date:", "").trim();
                    else if (s.contains("PN:"))
                    {
                        int start = s.indexOf("PN:") + 4;
                        partLine = s.substring(start).trim();
                    }
                }
            }

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
            Date partDate = sdf.parse(date);
            reData = new BuildInfo(partLine, partDate);
            Log.d("ASXiUtilities", "custom.xml build date = " + sdf.format(partDate));
            Log.d("ASXiUtilities", "custom.xml part number = " + partLine);

        } catch (Exception e)
        {
            Log.e("BuildInfo", "parseCustomXml - Exception:" + e.getMessage());
        }
        return reData;
    }

    /**
     * Compares the part number in the server's custom.xml with the one stored on the device.
     * Returns false when the server copy cannot be read or parsed, or when the device part number
     * is reported invalid. The network read can block for up to the 20-second timeouts.
     */
    public static boolean ContentChangeHasOccurred()
    {
        BuildInfo onServerPointer = parseCustomXmlFileOnServer(SystemUtilities.getServerIp());
        if (onServerPointer == null || !MainInitializer.IsCustomConfigPartNumberValid())
        {
            writeLog("Airshow", String.format(Locale.US, "ContentChangeHasOccurred no buildinfo"), true);
            return false;
        }

        String onDevicePartNumber = MainInitializer.GetCustomConfigPartNumber();
        String serverPartNumber = onServerPointer.getPartNumber();

        // The comparison is exact and case sensitive, so "A1" and "a1" count as a change.
        boolean result = !serverPartNumber.equals(onDevicePartNumber);

        writeLog("Airshow", String.format(Locale.US, "ContentChangeHasOccurred chg:%b [%s] [%s]", result,
                onDevicePartNumber, serverPartNumber), true);

        return result;
    }

    /**
     * Deletes the cache before finishing and killing the process, so the next start cannot reuse
     * stale content. Killing its own process ends the app, so callers should not rely on code
     * after this call.
     */
    public static void ContentChangeRestart()
    {
        // Clear cache
        writeLog("Airshow", "Clearing cache", true);
        deleteRecursively(new File(MainInitializer.getCachePath()));

        // Force close, and force restart
        MainApp.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Every call also logs to Log.d, then opens, writes one line and closes asxi_startup.log in
     * the log folder. The line starts with a short date and long time, followed by " - " and the
     * text. Passing false truncates the file first.
     */
    public static void writeLog(String tag, String text, boolean bAppend)
    {
        try
        {
            Log.d(tag, text);
            File log = new File(getLogFilePath() + "/asxi_startup.log");
            FileOutputStream fos = new FileOutputStream(log, bAppend); // 2nd parm allows appending when set to true

            fos.write((DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(new Date()) + " - "
                    + text + "\n").getBytes());
            fos.flush();
            fos.close(); // Always close the stream, to ensure the cache is flushed
        } catch (FileNotFoundException e)
        {
            Log.e("ASXiUtilities", "Error writing log file: " + e.getMessage());
        } catch (IOException e)
        {
            Log.e("ASXiUtilities", "Error writing log file: " + e.getMessage());
        }
    }

    /**
     * Extracts each entry under destLocation, appending a '/' when it is missing. Directory
     * entries become folders, and file entries are streamed out in 2048-byte chunks. Returns false
     * on the first exception, leaving files already extracted in place.
     */
    public static boolean unzipFile(String zipFile, String destLocation)
    {
        if (!destLocation.endsWith("/"))
            destLocation += "/";

        FileInputStream fis = null;
        ZipInputStream zip = null;
        FileOutputStream fout = null;
        BufferedOutputStream bufferOut = null;
        try
        {
            fis = new FileInputStream(zipFile);
            zip = new ZipInputStream(fis);
            // A separator is appended to the canonical destination so that a sibling such as
            // "/d/destX" does not pass the prefix test meant for "/d/dest".
            String destCanonicalPath = new File(destLocation).getCanonicalPath() + File.separator;

            ZipEntry ze = null;
            while ((ze = zip.getNextEntry()) != null)
            {

                writeLog("ASXiUtilities", "Unzipping " + ze.getName(), true);

                // Skip entries that would be written outside the destination folder
                File entryFile = new File(destLocation + ze.getName());
                // Entry names that resolve outside the destination, such as "../x", are logged and
                // skipped rather than written.
                if (!entryFile.getCanonicalPath().startsWith(destCanonicalPath))
                {
                    writeLog("ASXiUtilities", "Skipping zip entry outside destination: " + ze.getName(), true);
                    continue;
                }

                if (ze.isDirectory())
                {
                    checkDirectory(destLocation, ze.getName());
                } else
                {
                    byte[] buffer = new byte[2048];

                    fout = new FileOutputStream(destLocation + ze.getName());
                    bufferOut = new BufferedOutputStream(fout, buffer.length);
                    int count = 0;

                    while ((count = zip.read(buffer, 0, buffer.length)) != -1)
                    {
                        bufferOut.write(buffer, 0, count);
                    }
                    bufferOut.flush();
                    bufferOut.close();

                    zip.closeEntry();
                    fout.close();
                }

            }
            zip.close();
            fis.close();
            writeLog("ASXiUtilities", "Finished unzipping " + zipFile + " to " + destLocation, true);
        } catch (Exception e)
        {
            writeLog("ASXiUtilities", "Unzip Exception: " + e.getMessage(), true);
            return false;
        } finally
        {
            close(bufferOut);
            close(fout);
            close(zip);
            close(fis);
        }
        return true;
    }

    /**
     * Returns the number of regular files visited; directories are not counted.
     */
    public static int deleteRecursively(File file)
    {
        return deleteRecursively(file, 0);
    }

    /**
     * Depth first, so a directory's children are removed before the directory itself, since
     * deleting a non-empty directory fails. A file is counted before delete is attempted, and the
     * delete result is ignored.
     */
    private static int deleteRecursively(File file, int filesDeletedSoFar)
    {
        int filesDeleted = filesDeletedSoFar;

        if (file.isDirectory())
        {
            for (File child : file.listFiles())
            {
                filesDeleted = deleteRecursively(child, filesDeleted);
            }
        }

        if (file.isFile())
            filesDeleted++;

        file.delete();
        return filesDeleted;
    }

    /**
     * Mirrors the source tree recursively, creating target directories and missing parent folders
     * as it goes. A failing child marks the result false, but its siblings are still copied. An
     * exception at the current level returns false at once.
     */
    public static boolean copyDirectory(File sourceLocation, File targetLocation)
    {
        boolean copied = true;
        InputStream in = null;
        OutputStream out = null;
        try
        {
            if (sourceLocation.isDirectory())
            {
                if (!targetLocation.exists() && !targetLocation.mkdirs())
                {
                    throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
                }

                String[] children = sourceLocation.list();
                for (int i = 0; i < children.length; i++)
                {
                    if (!copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i])))
                        copied = false;
                }
            } else
            {

                // make sure the target's parent directory exists
                File directory = targetLocation.getParentFile();
                if (directory != null && !directory.exists() && !directory.mkdirs())
                {
                    throw new IOException("Cannot create dir " + directory.getAbsolutePath());
                }

                in = new FileInputStream(sourceLocation);
                out = new FileOutputStream(targetLocation);

                // Copy the bits from instream to outstream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            }
            return copied;
        } catch (Exception e)
        {
            writeLog("SystemUtilities", "Failure copying shader files. Error=" + e.getMessage(), true);
            return false;
        } finally
        {
            close(in);
            close(out);
        }
    }

    /**
     * Standalone mode and MPU hardware return "". Otherwise a server_ip.txt in the files folder
     * wins, then the per-manufacturer default, then a hosts-file lookup.
     */
    public static String getServerIp()
    {
        if(MainInitializer.IsStandalone())
            return "";

        if (HardwareCapabilities.isMPU())
            return "";

        // The file's content is trimmed and returned as is. A read error is logged and falls
        // through to the defaults below.
        File config = new File(_localFilesFolder + "/server_ip.txt");
        if (config.exists())
        {
            try
            {
                FileInputStream fileStream = new FileInputStream(config);
                String strIp = StringUtilities.convertStreamToString(fileStream);
                fileStream.close();
                return strIp.trim();
            } catch (IOException e)
            {
                writeLog("ASXiUtilities", "Failure reading server_ip.txt file.  Using default value. Error=" + e.getMessage(), true);
            }
        }

        String serverIP = "";
        try
        {
            // Every listed manufacturer gets the same fixed default. Other devices look up
            // "web-server" in /etc/hosts and fall back to that same default when it is not found.
            if (Build.MANUFACTURER.contains("Amazon"))
                serverIP = "172.17.0.24";
            else if (Build.MANUFACTURER.contains("samsung"))
                serverIP = "172.17.0.24";
            else if (Build.MANUFACTURER.contains("Sony"))
                serverIP = "172.17.0.24";
            else if (Build.MANUFACTURER.contains("NVIDIA"))
                serverIP = "172.17.0.24";
            else if (Build.MANUFACTURER.contains("asus"))
                serverIP = "172.17.0.24";
            else
            {
                serverIP = lookupHostIP("web-server");
                if (serverIP.isEmpty())
                    serverIP = "172.17.0.24";
            }
        } catch (Exception e)
        {
            SystemUtilities.writeLog("ASXiUtilities", "Get Server IP Exception: " + e.getMessage(), true);
            return "";
        }
        return serverIP;
    }

    /**
     * Scans /etc/hosts without stopping at the first match, so the last matching line wins.
     * Matching uses contains, so a host name that merely includes the given name also matches. The
     * address is the text before the first space or tab. Returns "" when the file is missing or
     * nothing matches.
     */
    public static String lookupHostIP(String hostname)
    {
        SystemUtilities.writeLog("ASXiUtilities", "lookupHostIP(" + hostname + ")", true);
        String ipAddress = "";
        try
        {
            File hosts = new File("/etc/hosts");
            if (!hosts.exists())
                return "";

            FileInputStream fileStream = new FileInputStream(hosts);
            String strIp = StringUtilities.convertStreamToString(fileStream);
            fileStream.close();

            String linearr[] = null;

            linearr = strIp.split("\n");
            for (String s : linearr)
            {
                if (!s.trim().isEmpty())
                {
                    if (s.contains(hostname))
                    {
                        int stop = StringUtilities.findFirstOf(s, " \t", 0);
                        ipAddress = s.substring(0, stop);
                        ipAddress = ipAddress.trim();
                    }
                }
            }
        } catch (Exception e)
        {
            SystemUtilities.writeLog("ASXiUtilities", "lookupHostIP exception: " + e.getMessage(), true);
        }

        SystemUtilities.writeLog("ASXiUtilities", "lookupHostIP(" + hostname + ") returning " + ipAddress, true);
        return ipAddress;
    }

    public static final String CONTENT_DOWNLOADED = "content_downloaded.tmp";
    /**
     * Name of a flag file in the cache folder. Its presence makes the next readUserSettings delete
     * the saved user settings.
     */
    private static final String RESET_SETTINGS_FLAG = "reset_user_settings";
    private static final String TAG = "Airshow";
    /**
     * Stays "" until parseASXiConfig finds an 'e'-prefixed value, and getClientIdFromKeys returns
     * 0 while it is empty.
     */
    private static String _aircraftType = "";
    private static String _localDownloadFile;
    /**
     * "" means not resolved yet, and getLocalFilesFolder fills it on the next call.
     */
    private static String _localFilesFolder = "";
    /**
     * "" means not resolved yet, or that the external cache directory was unavailable.
     */
    private static String _localCacheFolder = "";
    private static String _logFilePath = "";
    private static String _urlToDownload;
    private static Handler _progressUpdate;
    /**
     * null until Init or ReInit sets it to None.
     */
    private static SystemError _asxiConfigError;
    private static SystemError _customXmlError;
    private static boolean _devMode;
    /**
     * Set by ReInit and read by the folder resolvers whenever a folder is not yet cached.
     */
    private static Context _context;
    private static String _userConfigFile = "user_settings.xml";
    private static boolean _testMode;
    /**
     * Default street-map server values, kept unless asxiconfig.xml supplies street_maps
     * attributes.
     */
    private static String _streetMapsServerIpAddress = "127.0.0.1";
    private static String _streetMapsServerPort = "8889";

    /**
     * parentDir must end with a separator, which unzipFile ensures. mkdirs also creates missing
     * parents, and its result is ignored.
     */
    private static void checkDirectory(String parentDir, String subDir)
    {
        File newF = new File(parentDir + subDir);
        if (!newF.isDirectory())
        {
            newF.mkdirs();
        }
    }

    /**
     * Copies a single file. Unlike copyDirectory it does not create the target's parent folder,
     * and failures are only logged, not returned. Both streams are closed in finally.
     */
    public static void copy(File from, File to)
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            writeLog("ASXiUtilities", String.format(Locale.US, "Copying %s to %s", from.getAbsolutePath(),
                    to.getAbsolutePath()), true);

            in = new FileInputStream(from);
            out = new FileOutputStream(to);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }

            writeLog("ASXiUtilities", String.format(Locale.US, "Copy completed"), true);

        } catch (Exception e)
        {
            writeLog("ASXiUtilities", String.format(Locale.US, "Failed to copy file %s to %s: %s", from, to,
                    e.getMessage()), true);
        } finally
        {
            close(in);
            close(out);
        }
    }

    /**
     * Ignores null and swallows IOException, so it can be called in finally blocks on streams that
     * may never have opened.
     */
    public static void close(Closeable closeable)
    {
        if (closeable == null)
            return;

        try
        {
            closeable.close();
        } catch (IOException e)
        {
            // ignore
        }
    }

    /**
     * Reads MainInitializer's custom config, so that config must already be loaded. Display units
     * 1, clock units 0, gauge selections 31 and departure id -1 are fixed starting values.
     * readUserSettings later replaces the units and restores 31 when no saved file exists.
     */
    public static StateChangeListener.UserSettings defaultUserSettings(String lang3lett, boolean bInDemoMode)
    {
        final int rliCity1 = MainInitializer.getCustomConfig().getRliCity1();
        final int rliCity2 = MainInitializer.getCustomConfig().getRliCity2();
        final int makkahCity = MainInitializer.getCustomConfig().getMakkahDefaultCity();
        int rliCity2Default = rliCity2;
        // Two identical RLI cities are not kept. For example, if both are 5, the second becomes
        // -3.
        if (rliCity1 == rliCity2)
            rliCity2Default = -3;
        final List<POIData> timezoneCities = MainInitializer.getCustomConfig().getTimezoneCities().getTimezoneCityList();
        return new StateChangeListener.UserSettings(
                1, // displayUnits
                0, // clockUnits
                rliCity1, // rliCity1
                rliCity2Default, // rliCity2
                makkahCity,
                ConstantsManager.getDefaultActiveLayers(bInDemoMode), // activeLayers
                lang3lett, // lang
                MainInitializer.getCustomConfig().getCustomMenu().isOnRight(), // menuOnRight
                MainInitializer.getCustomConfig().getTickerVisibility(), // tickerVisibility
                MainInitializer.getCustomConfig().getTickerSpeed(), // tickerSpeed
                timezoneCities, // timezoneCities
                31,
                -1, // departureGeoRefId
                null, // worldClockCityList
                StateChangeListener.DefaultAcType.BusinessJet); // defaultAcType
    }

    /**
     * When the flag file exists, the saved user settings file is deleted first and the flag
     * afterwards. The flag is removed even if the settings deletion failed, so each flag triggers
     * one reset attempt.
     */
    private static void deleteUserSettingsOnFlag()
    {
        final String resetUserSettingsFlagPath = getASXiFilePath(ASXiFile.ResetUserSettingsFlag);
        final File resetUserSettingsFlagFile = new File(resetUserSettingsFlagPath);
        if (resetUserSettingsFlagFile.exists())
        {
            Log.d(TAG, "SystemUtilities.deleteUserSettingsOnFlag() Deleting user settings file");
            // Delete the user settings file if it exists.
            final String userSettingsFile = getASXiFilePath(ASXiFile.UserConfig);
            final File userSettingsFileLocation = new File(userSettingsFile);
            if (userSettingsFileLocation.exists())
            {
                if (!userSettingsFileLocation.delete())
                    Log.e(TAG, "SystemUtilities.deleteUserSettingsOnFlag() Failed to delete user settings file!");
            }
            else
            {
                Log.d(TAG,  "SystemUtilities.deleteUserSettingsOnFlag() User settings file does not exist");
            }

            // Delete the flag file.
            if (!resetUserSettingsFlagFile.delete())
                Log.e(TAG, "SystemUtilities.deleteUserSettingsOnFlag() Failed to delete the flag!");
        }
    }

    /**
     * Works in this order: a flag-driven reset, then defaults from the custom config, then
     * overrides from the saved file. The saved file is read only when bAllowStartWithCache is true
     * and the file parses.
     */
    public static StateChangeListener.UserSettings readUserSettings(String lang3Lett, boolean bInDemoMode,
                                                                    boolean bAllowStartWithCache)
    {
        deleteUserSettingsOnFlag();

        StateChangeListener.UserSettings userSettings = defaultUserSettings(lang3Lett, bInDemoMode);

        // The saved user settings are only read when starting with the cache is allowed
        UserSettingsXML userSettingsXML = bAllowStartWithCache ? parseUserSettingsXML() : null;

        if (userSettingsXML != null)
        {
            // The default settings already carry lang3Lett, so this gives the same language info
            // that the else branch looks up.
            LanguageInfo langInfo = NativeInterface.getLanguageInfo(userSettings.getLanguage3Lett());
            // Saved units are used only when the saved language matches the current one.
            // ParseInteger falls back to the language's defaults when the saved value is unusable.
            if (userSettingsXML.getLanguage().equals(lang3Lett))
            {
                userSettings.setDisplayUnits(StringUtilities.ParseInteger(userSettingsXML.getUnits(), langInfo.getInteractiveUnits()));
                userSettings.setClockUnits(StringUtilities.ParseInteger(userSettingsXML.getClockUnits(),
                        langInfo.getInteractiveClockUnits()));
            }
            else
            {
                 userSettings.setDisplayUnits(langInfo.getInteractiveUnits());
                 userSettings.setClockUnits(langInfo.getInteractiveClockUnits());
            }
            userSettings.setLanguage3Lett(lang3Lett); // Always use current 'best' language over user config file
            // A missing or invalid city gives -3. Identical cities then force the second to -3;
            // for example, a saved 7 and 7 becomes 7 and -3.
            userSettings.setRLICity1(StringUtilities.ParseInteger(userSettingsXML.getRliCity1(), -3));
            userSettings.setRLICity2(StringUtilities.ParseInteger(userSettingsXML.getRliCity2(), -3));
            if (userSettings.getRLICity1() == userSettings.getRLICity2())
                userSettings.setRLICity2(-3);
            userSettings.setMakkahCity(StringUtilities.ParseInteger(userSettingsXML.getMakkahCity(), -4));
            // -2 is the fallback for unusable layers. In demo mode the Terrain bit is cleared only
            // when a real value was parsed and that bit is set, and AND with its complement
            // removes just that bit.
            int nDefaultLayers = StringUtilities.ParseInteger(userSettingsXML.getDefaultLayers(), -2);
            // Hide Terrain in demo mode.
            if (bInDemoMode && nDefaultLayers != -2 &&
                    (nDefaultLayers & StateChangeListener.Layers.Terrain.getValue()) == (StateChangeListener.Layers.Terrain
                            .getValue()))
                nDefaultLayers &= ~StateChangeListener.Layers.Terrain.getValue();
            userSettings.setActiveLayers(nDefaultLayers);
            userSettings.setMenuOnRight(StringUtilities.ParseBoolean(userSettingsXML.isMenuOnRight(), true));
            userSettings.setTickerVisibility(StateChangeListener.TickerVisibility.fromInteger(
                    StringUtilities.ParseInteger(userSettingsXML.getTickerVisibility(),
                            StateChangeListener.TickerVisibility.Maximized.getValue())));
            userSettings.setTickerSpeed(StateChangeListener.TickerSpeed.fromInteger(
                    StringUtilities.ParseInteger(userSettingsXML.getTickerSpeed(),
                            StateChangeListener.TickerSpeed.Default.getValue())));
            final List<POIData> loadedTimezoneCities = userSettingsXML.getTimezoneCityList();
            // An empty saved list keeps the timezone cities taken from the custom config defaults.
            if (loadedTimezoneCities.size() > 0)
                userSettings.setTimezoneCities(loadedTimezoneCities);
            userSettings.setCCGaugeSelections(StringUtilities.ParseInteger(userSettingsXML.getCcGaugeSelections(), 31));

            final String departureGeoRefId = userSettingsXML.getDepartureGeoRefId();
            // A missing or unparseable departure id gives -1.
            userSettings.setDepartureGeoRefId(departureGeoRefId != null
                    ? StringUtilities.ParseInteger(departureGeoRefId, -1)
                    : -1);
            final List<Integer> worldClockCities = userSettingsXML.getWorldClockCityList();
            if (worldClockCities != null && worldClockCities.size() > 0)
                userSettings.setWorldClockCities(worldClockCities);

            final String defaultAcTypeParser = userSettingsXML.getDefaultAcType();
            final int defaultAcTypeValue = StringUtilities.ParseInteger(defaultAcTypeParser, StateChangeListener.DefaultAcType.BusinessJet.getValue());
            final StateChangeListener.DefaultAcType defaultAcType = StateChangeListener.DefaultAcType.fromInteger(defaultAcTypeValue);
            userSettings.setDefaultAcType(defaultAcType);
        } else
        {
            // With no saved settings, units and clock units come from the current language, and
            // the gauge selections are set back to 31.
            LanguageInfo langInfo = NativeInterface.getLanguageInfo(lang3Lett);
            userSettings.setDisplayUnits(langInfo.getInteractiveUnits());
            userSettings.setClockUnits(langInfo.getInteractiveClockUnits());
            userSettings.setCCGaugeSelections(31);
        }

        return userSettings;
    }

    /**
     * Serializes the settings as XML attributes plus city lists and overwrites the UserConfig
     * file. The timezone list element is always written, even when empty, while the world clock
     * element is written only when that list is non-empty. Returns true only when the write and
     * close succeed.
     */
    public static boolean writeUserSettings(StateChangeListener.UserSettings userSettings)
    {
        Formatter settingsHeader = new Formatter();
        settingsHeader
                .format("<?xml version=\"1.0\" encoding=\"utf-16\"?><ASXiUserSettings units=\"%d\" clockUnits=\"%d\" rliCity1=\"%d\" rliCity2=\"%d\" makkahCity=\"%d\" defaultLayers=\"%d\" language=\"%s\" menuOnRight=\"%s\" tickerVisibility=\"%d\" tickerSpeed=\"%d\" ccGaugeSelections=\"%d\" departureGeoRefId=\"%d\" defaultAcType=\"%d\">\n",
                        userSettings.getDisplayUnits(), userSettings.getClockUnits(), userSettings.getRLICity1(),
                        userSettings.getRLICity2(), userSettings.getMakkahCity(), userSettings.getActiveLayers(),
                        userSettings.getLanguage3Lett(), Boolean.toString(userSettings.isMenuOnRight()).toLowerCase(Locale.US),
                        userSettings.getTickerVisibility().getValue(), userSettings.getTickerSpeed().getValue(),
                        userSettings.getCCGaugeSelections(), userSettings.getDepartureGeoRefId(),
                        userSettings.getDefaultAcType().getValue());
        StringBuilder cityFormatter = new StringBuilder();
        cityFormatter.append(settingsHeader.toString());
        settingsHeader.close();
        cityFormatter.append("\n<timezone_globe_placenames>");

        final List<POIData> timezoneCities = userSettings.getTimezoneCities();
        for(int i = 0; i < timezoneCities.size(); ++i)
        {
            Formatter local = new Formatter();
            local.format("<city>%d</city>\n", timezoneCities.get(i).getGeoID());
            cityFormatter.append(local.toString());
            local.close();
        }

        cityFormatter.append("\n</timezone_globe_placenames>");

        if (userSettings.getWorldClockCities() != null && userSettings.getWorldClockCities().size() > 0)
        {
            cityFormatter.append("\n<worldclock_cities>");
            final List<Integer> worldClockCities = userSettings.getWorldClockCities();
            for(int i = 0; i < worldClockCities.size(); ++i)
            {
                Formatter local = new Formatter();
                local.format("<city>%d</city>\n", worldClockCities.get(i));
                cityFormatter.append(local.toString());
                local.close();
            }

            cityFormatter.append("\n</worldclock_cities>");
        }
        cityFormatter.append("\n</ASXiUserSettings>");

        boolean result = false;
        try
        {
            FileOutputStream outputStream;
            File userSettingsFile = new File(SystemUtilities.getASXiFilePath(ASXiFile.UserConfig));
            outputStream = new FileOutputStream(userSettingsFile, false);
            String userSettingsString = cityFormatter.toString();
            byte[] strToByte = userSettingsString.getBytes();
            outputStream.write(strToByte);
            outputStream.close();
            Log.d(TAG, "Wrote user settings to file: " + userSettingsString);
            result = true;
        } catch (FileNotFoundException e)
        {
            Log.e(TAG, "Error writing log file: " + e.getMessage());
        } catch (IOException e)
        {
            Log.e(TAG, "Error writing log file: " + e.getMessage());
        }

        return result;
    }

    /**
     * Looks for a match in three tiers of the resolution map. First an exact width and height
     * under static_maps, then an inclusive width range under dynamic_maps, then an inclusive width
     * range among the top-level res entries. For example, width 1920 matches min=1280 max=1920.
     * Returns "" when nothing matches or a lookup throws.
     */
    public static String getResolutionString(final int screenWidth, final int screenHeight)
    {
        String resolutionString = "";
        Document doc = getXmlDocument(getASXiFilePath(ASXiFile.ResolutionMap));
        XPath xPath = XPathFactory.newInstance().newXPath();
        if (doc != null)
        {
            NodeList nodes = null;
            try {
                nodes = (NodeList) xPath.compile("//res_maps/static_maps/res")
                        .evaluate(doc, XPathConstants.NODESET);
                for (int i = 0; i < nodes.getLength(); i++) {
                    NamedNodeMap node = nodes.item(i).getAttributes();
                    // ParseInteger returns -1 for an unparseable attribute, which then cannot
                    // match a real screen size.
                    int xres = StringUtilities.ParseInteger(node.getNamedItem("width").getTextContent(), -1);
                    int yres = StringUtilities.ParseInteger(node.getNamedItem("height").getTextContent(), -1);
                    if (screenWidth == xres && screenHeight == yres) {
                        resolutionString = nodes.item(i).getTextContent();
                        Log.e(TAG, "getResolutionString(%d, %d) Exact mapping to %s found",
                                screenWidth, screenHeight, resolutionString);
                        break;
                    }
                }
                if (resolutionString.length() == 0) {
                    nodes = (NodeList) xPath.compile("//res_maps/dynamic_maps/res")
                            .evaluate(doc, XPathConstants.NODESET);
                    for (int i = 0; i < nodes.getLength(); i++) {
                        NamedNodeMap node = nodes.item(i).getAttributes();
                        int mappingMin = StringUtilities.ParseInteger(node.getNamedItem("min").getTextContent(), -1);
                        int mappingMax = StringUtilities.ParseInteger(node.getNamedItem("max").getTextContent(), -1);
                        if (screenWidth >= mappingMin && screenWidth <= mappingMax) {
                            resolutionString = nodes.item(i).getTextContent();
                            Log.e(TAG, "getResolutionString(%d, %d) Dynamic mapping to %s found",
                                    screenWidth, screenHeight, resolutionString);
                            break;
                        }
                    }
                    if (resolutionString.length() == 0) {
                        nodes = (NodeList) xPath.compile("//res_maps/res")
                                .evaluate(doc, XPathConstants.NODESET);
                        for (int i = 0; i < nodes.getLength(); i++) {
                            NamedNodeMap node = nodes.item(i).getAttributes();
                            int mappingMin = StringUtilities.ParseInteger(node.getNamedItem("min").getTextContent(), -1);
                            int mappingMax = StringUtilities.ParseInteger(node.getNamedItem("max").getTextContent(), -1);
                            if (screenWidth >= mappingMin && screenWidth <= mappingMax) {
                                resolutionString = nodes.item(i).getTextContent();
                                Log.e(TAG, "getResolutionString(%d, %d) Legacy map: dynamic mapping to %s found",
                                        screenWidth, screenHeight, resolutionString);
                                return resolutionString;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getResolutionString(%d, %d): " + e.getMessage(),
                        screenWidth, screenHeight);
            }
        }
        else
        {
            // Without a readable resolution map, the cache and files folder are wiped and the
            // process is killed, so this branch does not really return.
            Log.e(TAG, "getResolutionString(%d, %d): Resolution map could not be found or parsed _resolutionString = ",
                    screenWidth, screenHeight);

            writeLog("Airshow", "Clearing cache", true);
            deleteRecursively(new File(MainInitializer.getCachePath()));
            writeLog("Airshow", "Clearing files folder", true);
            deleteRecursively(new File(getLocalFilesFolder()));

            // Force close, and force restart
            MainApp.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        return resolutionString;
    }

    /**
     * When personality is enabled its ticker flag decides; otherwise the mode-definition
     * scripted-ticker setting decides.
     */
    public static boolean isScriptedTicker()
    {
        return ((MainInitializer.getCustomConfig().getPersonalityEnabled() &&
                    MainInitializer.getCustomConfig().getPersonalityTickerEnabled()) ||
                (!MainInitializer.getCustomConfig().getPersonalityEnabled() &&
                    MainInitializer.getCustomConfig().getModeDefScriptedTicker()));
    }
    /**
     * Holds the value parsed from asxiconfig.xml, or the declared default.
     */
    public static String getStreetMapsServerIpAddress()
    {
        return _streetMapsServerIpAddress;
    }
    /**
     * The port is kept as text, exactly as it appears in the config attribute.
     */
    public static String getStreetMapsServerPort()
    {
        return _streetMapsServerPort;
    }
}
