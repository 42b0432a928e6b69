/*
 * Inflates a zlib-compressed XML template file, parses it with SAX and builds a map from biz id to
 * HsBiz. Each biz holds field fixed attributes keyed by field id and record templates keyed by
 * function id plus packet type. The handler tracks the current biz, record and fixed attribute:
 * typed elements define fixed attributes, enum and elementtype children add to the last one
 * opened, and field elements under a function create extension attributes linked to the shared
 * fixed attribute with the same id. A hssequence outside hsfields opens a nested sub-template on a
 * stack, and later fields go into it until its end tag. Any loading failure leaves getBizMap()
 * returning null.
 */
package com.wellebex.message.template;

import com.wellebex.message.Utils;
import com.wellebex.message.ZlibUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TemplateXmlLoader {
	
    public static final String PRESENCE_ATTR = "presence";
    public static final String MIN_VALUE_ATTR = "minvalue";
    public static final String OP_ATTR = "op";
    public static final String VALUE_ATTR = "value";
    public static final String FIELD_NAME_ATTR = "fieldname";


    HashMap<String, HsBiz> bizMap;
    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    SAXParser parser;
    
    private class TemplateSaxHandler extends DefaultHandler
    {
        HsBiz currentBiz;
        HsRecordTemplate currentRecord;
        HsFieldFixedAttr currentFixedAttr;
        boolean inFieldsBlock;
        /**
         * Collects the enum values of the integer element being read; endElement turns them into a
         * short array on that element's fixed attribute.
         */
        ArrayList<Integer> enumValues = new ArrayList<Integer>();
        ArrayList<HsFieldFixedAttr.FieldType> elementTypes = new 
       		 ArrayList<HsFieldFixedAttr.FieldType>();
        /**
         * The innermost open sequence sub-template is on top; while the stack is non-empty, new
         * fields go there instead of into the current record.
         */
        Stack<HsRecordTemplate> sequenceStack = new Stack<HsRecordTemplate>();
        
        private void parseEnumValue(Attributes attrs)
        {
            String valueString = attrs.getValue(VALUE_ATTR);
            // Only a lowercase "0x" prefix is read as hex, so "0x1F" gives 31 while "0X1F" fails
            // to parse. A missing value attribute throws, and the whole load fails.
            if (valueString.startsWith("0x")) {
    			String result = valueString.replaceFirst("0x", "");
    			enumValues.add(Integer.valueOf(result, 16));
    		} else {
    			enumValues.add(Integer.valueOf(valueString, 10));
    		}
        }
        
        private void parseElementType(Attributes attrs)
        {
            String type = attrs.getValue("elementtype");
            // The name is upper-cased to match FieldType, so "uint8" gives UINT8; an unknown name
            // throws IllegalArgumentException and fails the load.
            elementTypes.add(HsFieldFixedAttr.FieldType.valueOf(
            		type.toUpperCase()));
        }
        
        /**
         * A repeated id replaces the earlier HsBiz in the map, and later elements attach to the
         * new one.
         */
        public HsBiz addBiz(String bizId)
        {
            currentBiz = new HsBiz();
            bizMap.put(bizId, currentBiz);
            return currentBiz;

        }

        /**
         * Reuses the fixed attribute already stored under the raw fieldid string, so one created
         * earlier by a field reference is filled in here and both share the object. Also sets
         * currentFixedAttr, which enum, array and elementtype handling update afterwards.
         */
        public HsFieldFixedAttr parseFixedAttr(String fieldType, Attributes attrs)
        {
        	String fieldIdString = attrs.getValue("fieldid");
            currentFixedAttr = currentBiz.getFieldFixedAttr(fieldIdString);
            if (currentFixedAttr == null) {
            	currentFixedAttr = new HsFieldFixedAttr();
            	currentBiz.putFieldFixedAttr(fieldIdString, currentFixedAttr);
            }
            currentFixedAttr.setFieldId(Integer.parseInt(fieldIdString));
            currentFixedAttr.setType(HsFieldFixedAttr.FieldType.valueOf(
            		fieldType.toUpperCase()));
            currentFixedAttr.setFieldName(attrs.getValue(FIELD_NAME_ATTR));
            return currentFixedAttr;
        }
        public HsRecordTemplate addRecordTemplate(String functionIdString,
         String packetTypeString)
        {
        	// An empty packettype, as Utils.isEmpty judges it, becomes 0. The template key joins
        	// the two numbers as text, so function "100" with packet type 1 is stored under
        	// "1001".
        	if (Utils.isEmpty(packetTypeString)) {
        		packetTypeString = "0";
			}
        	int pkType = Integer.parseInt(packetTypeString);
        	currentRecord = new HsRecordTemplate();
        	currentRecord.setPacketType(pkType);
        	currentRecord.setFunctionId(Integer.parseInt(functionIdString));
            currentBiz.putRecordTemplate(functionIdString, currentRecord, 
            		pkType);
            return currentRecord;
        }
        public HsFieldExtAttr parseFieldExt(String fieldType, 
        		Attributes attrs)
        {
        	HsFieldExtAttr currentFieldExtAttr = new HsFieldExtAttr();
            String fieldIdString= attrs.getValue("fieldid");
            int fieldId = Integer.parseInt(fieldIdString);
            if(sequenceStack.size() > 0)
            {
            	sequenceStack.lastElement().addField(currentFieldExtAttr);
            }
            else
            {
            	currentRecord.addField(currentFieldExtAttr);
            }
            // reuse the fixed attribute already defined for this field id
            HsFieldFixedAttr currentFixedAttr = currentBiz.getFieldFixedAttr(
            		fieldIdString);
            if(currentFixedAttr == null)
            {
            	// The placeholder carries only the id; a later definition with the same fieldid
            	// fills it in through parseFixedAttr.
            	currentFixedAttr = new HsFieldFixedAttr();
            	currentFixedAttr.setFieldId(fieldId);

                currentBiz.putFieldFixedAttr(fieldIdString,
                		currentFixedAttr);

            }
            
            currentFieldExtAttr.setFixedAttr(currentFixedAttr);
            String presenceString = attrs.getValue(PRESENCE_ATTR);
            // A field without presence counts as mandatory; the text is lower-cased for valueOf,
            // so presence names must match the lowercase enum constants.
            if(isNullOrEmpty(presenceString))
            {
            	presenceString = "Mandatory";
            }
            currentFieldExtAttr.setPresence(HsFieldPresence.valueOf(
            		presenceString.toLowerCase()));
            String fieldOperationString = attrs.getValue(OP_ATTR);
            if(!isNullOrEmpty(fieldOperationString))
            {
            	fieldOperationString = fieldOperationString.toLowerCase();
            	// The default operation stores the value attribute as the field name and uses the
            	// Default constant. Other operation names are lower-cased before valueOf.
            	if ("default".equalsIgnoreCase(fieldOperationString)) {
					currentFieldExtAttr.setFieldName(attrs.getValue(VALUE_ATTR));
					currentFieldExtAttr.setOperation(HsFieldOperation.Default);
				} else {
					currentFieldExtAttr
							.setOperation(HsFieldOperation
									.valueOf(fieldOperationString));
				}
            }
            // The high flag bit marks a field that is not mandatory or has an operation. Only such
            // fields add to the fieldCount of the enclosing template, which getBitmapLength
            // divides by 7, so 8 marked fields need 2 bitmap bytes.
            if (currentFieldExtAttr.getOperation() == HsFieldOperation.none && 
            		currentFieldExtAttr.getPresence() == 
            		HsFieldPresence.mandatory) {
            	currentFieldExtAttr.flags &= (byte)0x7f;
			}else {
				currentFieldExtAttr.flags |= (byte)0x80;
				if(sequenceStack.size() > 0)
				{
					sequenceStack.lastElement().fieldCount ++;
				}
				else
				{
					currentRecord.fieldCount ++;
				}
			}
            // The sub-template's function id is the field id. Pushing it makes the following
            // fields nest into it until the matching end tag pops it.
            if("hssequence".equalsIgnoreCase(fieldType))
            {
            	HsRecordTemplate subTempl = new HsRecordTemplate();
                subTempl.setFunctionId(fieldId);
                currentFieldExtAttr.setSubTemplate(subTempl);
                sequenceStack.add(subTempl);
            }            
            return currentFieldExtAttr;
        }
        public void endDocument() throws SAXException {
            super.endDocument();
        }
        public void endElement(String uri, String localName, String qName)
        		throws SAXException {
            super.endElement(uri, localName, qName);
            // At the end of an integer element, its collected enum values move onto
            // currentFixedAttr; the list is cleared only when it held values.
            if ("uint32".equalsIgnoreCase(qName) ||
            		"uint16".equalsIgnoreCase(qName) ||
            		"uint8".equalsIgnoreCase(qName) ||
            		"int8".equalsIgnoreCase(qName) ||
            		"int16".equalsIgnoreCase(qName) ||
            		"int32".equalsIgnoreCase(qName)) {
                int size = enumValues.size();
                if(size > 0)
                {
                	short[] es = new short[size];
                	for(int i = 0; i < size; i++)
                	{
                		// shortValue keeps the low 16 bits, so 0x10001 becomes 1 and 40000 becomes
                		// -25536.
                		es[i] = enumValues.get(i).shortValue();
                	}
                	currentFixedAttr.setEnumValues(es);
                    enumValues.clear();
                }
            }else if ("rawdata".equalsIgnoreCase(qName)) {
            }
            else if ("array".equalsIgnoreCase(qName)) {
            	// Element types from the array's elementtype children are stored as a list,
            	// separate from the single elementtype attribute read at the start tag.
            	currentFixedAttr.setElementTypes(
            			elementTypes.toArray(new HsFieldFixedAttr.FieldType[0]));
            	elementTypes.clear();
            }
            else if ("bytevector".equalsIgnoreCase(qName)) {
            	
            }
            else if ("hssequence".equalsIgnoreCase(qName)) {
            	// Inside hsfields a hssequence only defined a fixed attribute and pushed nothing,
            	// so only field-level sequences are popped.
            	if(!inFieldsBlock)
            		sequenceStack.pop();
            }
            else if ("hsfields".equalsIgnoreCase(qName)) {
            	inFieldsBlock = false;
            }
        }

        public void startDocument() throws SAXException {
            bizMap = new HashMap<String, HsBiz>();
            super.startDocument();
        }

        public void startElement(String uri, String localName, 
        		String qName,    Attributes attrs)throws SAXException {
            // Element names match case-insensitively and name the field type; names not listed
            // here, such as ipv4, ipv6 or mac, only reach the base handler.
            if ("hssystem".equalsIgnoreCase(qName)) {
            	addBiz(attrs.getValue("id"));
            }else if ("hsinterface".equalsIgnoreCase(qName)) {
            	addBiz(attrs.getValue("id"));
            }else if ("hsfunction".equalsIgnoreCase(qName)) {
            	addRecordTemplate(attrs.getValue("functionid"),
            			attrs.getValue("packettype"));
            }
            else if ("hsfields".equalsIgnoreCase(qName)) {
            	inFieldsBlock = true;
            }
            else if ("uint32".equalsIgnoreCase(qName) ||
            		"uint16".equalsIgnoreCase(qName) || 
            		"uint8".equalsIgnoreCase(qName) ||
            		"int8".equalsIgnoreCase(qName) || 
            		"int16".equalsIgnoreCase(qName) ||
            		"int32".equalsIgnoreCase(qName)) {
            	parseFixedAttr(qName, attrs);
            }
            else if ("rawdata".equalsIgnoreCase(qName)) {
            	parseFixedAttr(qName, attrs);
            }
            else if ("bytevector".equalsIgnoreCase(qName)) {
            	parseFixedAttr(qName, attrs);
            }
            else if ("array".equalsIgnoreCase(qName)) {
            	parseFixedAttr(qName, attrs);
            	// A missing elementtype attribute throws NullPointerException and fails the load.
            	String t = attrs.getValue("elementtype");
            	currentFixedAttr.setElementType(
            			HsFieldFixedAttr.FieldType.valueOf(t.toUpperCase()));
            }
            else if ("string".equalsIgnoreCase(qName)) {
            	parseFixedAttr(qName, attrs);
            }
            else if ("enum".equalsIgnoreCase(qName)) {
                parseEnumValue(attrs);
            }
            else if ("field".equalsIgnoreCase(qName)) {
            	parseFieldExt(qName,attrs);
            }
            else if ("hssequence".equalsIgnoreCase(qName)) {
            	// Inside hsfields a hssequence defines the fixed attribute of a sequence field;
            	// elsewhere it references one and opens a sub-template.
            	if(inFieldsBlock)
            		parseFixedAttr(qName, attrs);            	
            	else 
            		parseFieldExt(qName, attrs);
            }
            else if ("elementtype".equalsIgnoreCase(qName)) {
            	parseElementType(attrs);
            }
            else if ("int64".equalsIgnoreCase(qName)
            		|| "uint64".equalsIgnoreCase(qName)) {
            	parseFixedAttr(qName, attrs);
            }
        
            super.startElement(uri, localName, qName, attrs);
        }

    }
    public TemplateXmlLoader(String filePath){
		try {
			// do not resolve external entities from the template file
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = parserFactory.newSAXParser();
			TemplateSaxHandler handler = new TemplateSaxHandler();
			// The whole file is inflated into memory before parsing, and the bytes are decoded as
			// UTF-8.
			byte[] bytes = ZlibUtils.inflateStream(new FileInputStream(
					filePath));
			InputSource input = new InputSource(new ByteArrayInputStream(bytes));
			input.setEncoding("utf-8");
			parser.parse(input, handler);
		} catch (ParserConfigurationException e) {
			// This failure happens before parsing starts, so bizMap was never assigned and stays
			// null as well.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
			bizMap = null; // a half-read template is no template
		} catch (Exception e) {
			e.printStackTrace();
			bizMap = null;
		}
	}
    /**
     * check whether a string is null or empty
     * @param s string to check
     * @return true if s is null or empty
     */
    public static boolean isNullOrEmpty(String s){
		return s == null || s.length() == 0;
	}
    /**
     * get biz map
     * @return biz map keyed by biz id
     */
    public HashMap<String,HsBiz> getBizMap(){
		return bizMap;
	}
    
}
