/*
 * Fetches XML over HTTP GET and maps it to model objects: login_xml fills a CountryCard, and
 * consum_xml builds a list of Consum records from a comma-delimited text block. Each method parses
 * the whole body into a DOM with entity-reference expansion off. It then closes the stream and
 * disconnects in a finally block before reading any element, so all lookups run on the in-memory
 * tree.
 */
package com.sollefen.common;

import com.sollefen.greentea.model.Consum;
import com.sollefen.greentea.model.CountryCard;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XMLFactory {
    public static CountryCard login_xml(String path) throws Exception{
        URL url=new URL(path);
        HttpURLConnection uc = (HttpURLConnection)url.openConnection();
        uc.setRequestMethod("GET");
        uc.connect();
        InputStream is = uc.getInputStream();

        CountryCard countryCard = new CountryCard();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = null;
            try {
                document=builder.parse(is);
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                is.close();
                uc.disconnect();
            }
            // Every field lookup takes the first element with the tag and its first child's value,
            // so each tag must be present with a text child.
            Element root = document.getDocumentElement();
            countryCard.setReturnCode(root.getElementsByTagName("returnCode").item(0).getFirstChild().getNodeValue());
            // Only return code "0000" fills the other fields; any other code returns a card
            // holding just that code.
            if(countryCard.getReturnCode().equals("0000")){
                countryCard.setID(root.getElementsByTagName("ID").item(0).getFirstChild().getNodeValue());
                countryCard.setAccountStatus(root.getElementsByTagName("accountStatus").item(0).getFirstChild().getNodeValue());
                countryCard.setMoney(root.getElementsByTagName("money").item(0).getFirstChild().getNodeValue());
                countryCard.setName(root.getElementsByTagName("name").item(0).getFirstChild().getNodeValue());
                countryCard.setRandomCode(root.getElementsByTagName("randomCode").item(0).getFirstChild().getNodeValue());
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return countryCard;
    }
    public static List consum_xml(String path) throws Exception{

        URL url=new URL(path);
        HttpURLConnection uc = (HttpURLConnection)url.openConnection();
        uc.setRequestMethod("GET");
        uc.connect();
        InputStream is = uc.getInputStream();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document;
        try {
            document = builder.parse(is);
        } finally {
            is.close();
            uc.disconnect();
        }
        Element root = document.getDocumentElement();

        List<Consum> list = new ArrayList<Consum>();
        if(root.getElementsByTagName("dataList")!= null){
            // The dataList text is split into records at "}," and each record at commas, so every
            // record needs at least five fields. Fields 1, 3 and 4 lose their first and last
            // character, so a quoted field like "shop" becomes shop; field 2 is kept as is and
            // field 0 is ignored.
            String[] records = root.getElementsByTagName("dataList").item(0).getFirstChild().getNodeValue().split("\\},");
            for(String record:records){
                String[] sub = record.split(",");
                Consum consum = new Consum();
                if(sub[1]!=null){
                    consum.setConsumTime(sub[1].substring(1,sub[1].length()-1));
                }
                consum.setConsumMoney(sub[2]);
                if(sub[3]!=null){
                    consum.setConsumAim(sub[3].substring(1,sub[3].length()-1));
                }
                if(sub[4]!=null){
                    consum.setConsumStatus(sub[4].substring(1,sub[4].length()-1));
                }
                // The single pageNum value from the response is copied onto every record.
                consum.setPageNum(root.getElementsByTagName("pageNum").item(0).getFirstChild().getNodeValue());
                list.add(consum);
            }
            return list;
        }
        else
            return list;

    }


}
