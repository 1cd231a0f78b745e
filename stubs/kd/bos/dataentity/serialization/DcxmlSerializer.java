// Stand-in for the platform's DcxmlSerializer: reads a dcxml text (a root element whose child elements are the bean's properties, such as <MasterId>) into a bean of its binder's class.
package kd.bos.dataentity.serialization;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.beanutils.BeanUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DcxmlSerializer {
    private final DcBinder binder;
    private boolean colloctionIgnorePKValue;

    public DcxmlSerializer(DcBinder binder) {
        this.binder = binder;
    }

    public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
        this.colloctionIgnorePKValue = colloctionIgnorePKValue;
    }

    public Object deserializeFromString(String xml, Object currentObject) {
        try {
            Object bean = currentObject != null ? currentObject : binder.getBeanClass().getDeclaredConstructor().newInstance();
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    String name = n.getNodeName();
                    BeanUtils.setProperty(bean, Character.toLowerCase(name.charAt(0)) + name.substring(1), n.getTextContent().trim());
                }
            }
            return bean;
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a dcxml text: " + e.getMessage(), e);
        }
    }
}
