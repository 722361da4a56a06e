package com.evledex.thinkmail.lib.mail;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.helper.Contacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mail address with its display name ("personal"); also a row of the contacts' address table
 * (id, frequencies of use, full-spelled name).
 */
public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The columns of the address table, as the address book reads them. */
    public static final String[] PROJECTION = new String[] { "_id", "addresss", "personal", "host_mail",
            "frequency", "frequency_out", "name_full_char" };

    private String mAddress;
    private String mPersonal;
    private String mHostMail;
    private long mId;
    private long mFrequency;
    private long mFrequencyOut;
    private String mNameFullChar;

    public Address(String address) {
        this(address, null);
    }

    public Address(String address, String personal) {
        this(address, personal, null);
    }

    /** hostMail is the account address the entry belongs to. */
    public Address(String address, String personal, String hostMail) {
        mAddress = address == null ? null : address.trim();
        mPersonal = personal == null || personal.trim().length() == 0 ? null : personal.trim();
        mHostMail = hostMail;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    /** The display name; "" when the address has none. */
    public String getPersonal() {
        return mPersonal == null ? "" : mPersonal;
    }

    public String getHostMail() {
        return mHostMail;
    }

    public void setHostMail(String hostMail) {
        mHostMail = hostMail;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getFrequency() {
        return mFrequency;
    }

    public void setFrequency(long frequency) {
        mFrequency = frequency;
    }

    public long getFrequencyOut() {
        return mFrequencyOut;
    }

    public void setFrequencyOut(long frequencyOut) {
        mFrequencyOut = frequencyOut;
    }

    public String getNameFullChar() {
        return mNameFullChar;
    }

    public void setNameFullChar(String nameFullChar) {
        mNameFullChar = nameFullChar;
    }

    /** "Personal" <address>, or the bare address when there is no name. */
    @Override
    public String toString() {
        if (mPersonal != null) {
            return "\"" + mPersonal.replace("\"", "\\\"") + "\" <" + mAddress + ">";
        }
        return mAddress;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && mAddress != null && mAddress.equalsIgnoreCase(((Address) o).mAddress);
    }

    @Override
    public int hashCode() {
        return mAddress == null ? 0 : mAddress.toLowerCase().hashCode();
    }

    /**
     * Parses a list of addresses separated by commas or semicolons, each either a bare address,
     * "Name" &lt;address&gt; or Name &lt;address&gt;. Entries without an @ are dropped.
     */
    public static Address[] parseUnencoded(String addressList) {
        List<Address> addresses = new ArrayList<Address>();
        if (addressList != null) {
            StringBuilder entry = new StringBuilder();
            boolean quoted = false;
            boolean angle = false;
            for (int i = 0; i < addressList.length(); i++) {
                char c = addressList.charAt(i);
                if (c == '"' && (i == 0 || addressList.charAt(i - 1) != '\\')) {
                    quoted = !quoted;
                } else if (c == '<' && !quoted) {
                    angle = true;
                } else if (c == '>' && !quoted) {
                    angle = false;
                }
                if ((c == ',' || c == ';') && !quoted && !angle) {
                    addEntry(addresses, entry.toString());
                    entry.setLength(0);
                } else {
                    entry.append(c);
                }
            }
            addEntry(addresses, entry.toString());
        }
        return addresses.toArray(new Address[addresses.size()]);
    }

    private static void addEntry(List<Address> addresses, String entry) {
        entry = entry.trim();
        if (entry.length() == 0) {
            return;
        }
        String personal = null;
        String address = entry;
        int lt = entry.lastIndexOf('<');
        int gt = entry.lastIndexOf('>');
        if (lt >= 0 && gt > lt) {
            address = entry.substring(lt + 1, gt).trim();
            personal = entry.substring(0, lt).trim();
            if (personal.length() >= 2 && personal.startsWith("\"") && personal.endsWith("\"")) {
                personal = personal.substring(1, personal.length() - 1).replace("\\\"", "\"");
            }
        }
        if (address.indexOf('@') > 0) {
            addresses.add(new Address(address, personal));
        }
    }

    /** The addresses as one string, the form unpack reads. */
    public static String pack(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(address.toString());
        }
        return sb.toString();
    }

    /** The addresses of a string written by pack (as the store keeps senders and recipients). */
    public static Address[] unpack(String addressList) {
        return parseUnencoded(addressList);
    }

    /** The name to show: the contact's name when contacts are given and know it, else the personal name, else the address. */
    public String toFriendly(Contacts contacts) {
        if (contacts != null) {
            String name = contacts.getNameForAddress(mAddress);
            if (name != null) {
                return name;
            }
        }
        return mPersonal != null ? mPersonal : mAddress;
    }

    public static CharSequence toFriendly(Address[] addresses, Contacts contacts) {
        return toFriendlyByEmail(addresses, contacts, null, null);
    }

    /**
     * Like toFriendly, but shows the bare address of whoever has no name, and "me" for the
     * account's own address.
     */
    public static CharSequence toFriendlyByEmail(Address[] addresses, Contacts contacts, Account account,
            Context context) {
        if (addresses == null) {
            return null;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            Address address = addresses[i];
            if (account != null && address.getAddress() != null
                    && address.getAddress().equalsIgnoreCase(account.getEmail()) && address.mPersonal == null) {
                sb.append(address.getAddress());
            } else {
                sb.append(address.toFriendly(contacts));
            }
        }
        return sb;
    }

    /** The addresses with the contacts' names as their personal names, where the contacts know them. */
    public static Address[] revise(Address[] addresses, Contacts contacts) {
        if (addresses == null || contacts == null) {
            return addresses;
        }
        Address[] revised = new Address[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            String name = contacts.getNameForAddress(addresses[i].getAddress());
            revised[i] = name == null ? addresses[i] : new Address(addresses[i].getAddress(), name);
        }
        return revised;
    }

    /** Both lists in one, each address once. */
    public static Address[] mergeArray(Address[] first, Address[] second) {
        List<Address> merged = new ArrayList<Address>();
        for (Address[] list : new Address[][] { first, second }) {
            if (list != null) {
                for (Address address : list) {
                    if (!merged.contains(address)) {
                        merged.add(address);
                    }
                }
            }
        }
        return merged.toArray(new Address[merged.size()]);
    }
}
