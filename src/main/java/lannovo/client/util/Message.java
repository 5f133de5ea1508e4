/*
 * Holds an ordered list of message lines in a ConstList and renders one line per message. The list
 * field is only assigned in constructors, so combining operations return another Message instead
 * of changing this one. add and addPrefixe may return this or their argument unchanged when there
 * is nothing to combine, and sharing instances this way is harmless because they are never
 * modified.
 */
package lannovo.client.util;

import java.util.ArrayList;

import lannovo.util.ConstList;

/**
 * Stack a set of messages. <br>
 * <br>
 * Each message is rendered on its own line, preceded by " - ".
 * 
 */
public class Message {

    public Message() {
    }

    public Message(String msg) {
        lstMsg = lstMsg.add(msg);
    }

    private Message(ConstList lst) {
        lstMsg = lst;
    }

    public boolean isEmpty() {
        return lstMsg.size() == 0;
    }

    public String toString() {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < lstMsg.size(); i++) {
            str.append(" - ");
            str.append(lstMsg.get(i));
            str.append("\n");
        }
        return str.toString();
    }

    /**
     * Stack a new set of Message
     */
    public Message add(Message msg) {
        if (msg.lstMsg.size() == 0) { // nothing to add
            return this;
        }
        if (lstMsg.size() == 0) {
            /*
             * the current message list is empty so we return the element passed in parameter an not
             * a new element
             */
            return msg;
        }
        else {
            // Lines of this message come first, followed by those of msg.
            return new Message(lstMsg.add(msg.lstMsg));
        }
    }

    /**
     * Returns the messages with the given prefix applied.
     */
    public Message addPrefixe(String prefix) {

        // Nothing to do
        if (prefix == null || prefix.equals("")) {
            return this;
        }

        // No message => nothing to prefix
        if (isEmpty()) {
            return this;
        }
        // Only one message => the prefix is prepended to this message
        if (lstMsg.size() == 1) {
            return new Message(prefix + lstMsg.get(0));
        }

        // Default: Create a new set of messages starting with the prefix,
        // followed by every message shifted to the right
        ArrayList st = new ArrayList();
        // Example: prefix "Form:" with lines a and b yields "Form:", "  a", "  b", rendered as a
        // heading followed by indented lines.
        st.add(prefix);
        for (int i = 0; i < lstMsg.size(); i++) {
            st.add("  " + lstMsg.get(i));
        }

        return new Message(ConstList.createConfidence(st));
    }

    // Attribut
    private ConstList lstMsg = ConstList.createEmpty();
}
