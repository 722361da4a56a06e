package com.evledex.thinkmail.lib.search;

/**
 * What a search asks of the messages: conditions, each on one field of a message.
 */
public interface SearchSpecification {

    /** The message fields a condition can test. */
    enum Searchfield {
        SENDER, TO, SUBJECT, MESSAGE_CONTENTS, READ, ATTACHMENT_COUNT, FOLDER, UID
    }

    /** How a condition compares the field with its value. */
    enum Attribute {
        CONTAINS, EQUALS, NOT_EQUALS, GREATER
    }

    /** One condition: a field, a comparison and a value. */
    class SearchCondition {
        public final Searchfield field;
        public final Attribute attribute;
        public final String value;

        public SearchCondition(Searchfield field, Attribute attribute, String value) {
            this.field = field;
            this.attribute = attribute;
            this.value = value;
        }
    }
}
