/*
 * Keeps DOM elements and string values gathered during an introspection pass so a later pass over
 * the same instance nodes can reuse them, keyed by uid path strings. Single-occurrence nodes get
 * an ElementPair: recordElement fills its left slot and getElement reads it, while setElement and
 * copyElement use the right slot. Multi-occurrence instantiation elements get a
 * MultiOccurrenceState that queues elements and per-tag values and replays them through cursors.
 * In edit mode the command code passed to setEditCommandData decides which nodes are stored or
 * read. setDocument must come before reads, since returned elements are imported into or cloned
 * within that document.
 */
package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaViewProperties;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.introspector.NdTableRowNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Caches introspection elements, values and multi-occurrence states,
 * keyed by the uid path of instance nodes.
 */
public class NdXmlIntrospectionCache implements NdXmlIntrospectionConstants, StringArrayHolder {
   /**
    * Target document for elements handed out by getElement and copyElement; foreign elements are
    * imported into it.
    */
   private Document document;
   /**
    * Source of the smart introspection state read by addSmartAttributes, syncPreviousEdit and
    * removePreviousNode, so it must be set before any of them runs.
    */
   private NdRmaViewProperties viewProperties;
   private boolean editMode;
   private NdInstanceEditCommandData commandData;
   /**
    * Node uid path to ElementPair; left slot holds recorded elements, right slot holds elements
    * given to setElement.
    */
   private Hashtable holders;
   /**
    * Instantiation-element uid path to MultiOccurrenceState; an entry also caches the
    * multi-occurrence decision, so the service is queried at most once per path until the entry is
    * removed or cleared.
    */
   private Hashtable multiStates;
   /**
    * Arbitrary key to String array; filled and read only through setStringArray and
    * getStringArray.
    */
   private Hashtable stringArrays;

   /**
    * Ordered list of strings read back through a cursor; reset rewinds the cursor without
    * discarding entries, so the same values can be replayed on every pass.
    */
   private class
   StringCursorList {
      private Vector items;
      private int cursor;

      public StringCursorList() {
         cursor = 0;
         items = new Vector();
      }

      public void reset() {
         cursor = 0;
      }

      public void add(String item) {
         items.addElement(item);
      }

      /**
       * Returns entries in insertion order and null once the cursor passes the end; the cursor is
       * not wrapped.
       */
      public String next() {
         String item = null;

         if (cursor < items.size()) {
            item = (String) items.elementAt(cursor++);
         }

         return item;
      }

      /**
       * Rewrites matching entries while keeping the text before the first "::", so with oldEntry
       * "old" the entry "a::old" becomes "a::new".
       */
      public void renameEntry(String oldEntry, String newEntry) {
         for (int i = 0; i < items.size(); i++) {
            String currEntry = (String) items.elementAt(i);
            // Only entries where oldEntry occurs after the first character are rewritten.
            if (currEntry.indexOf(oldEntry) > 0) {
               String prefix = currEntry.substring(0, currEntry.indexOf("::"));
               String newEntryWithPrefix = prefix + "::" + newEntry;
               items.setElementAt(newEntryWithPrefix, i);
            }
         }
      }
   }

   /**
    * Per instantiation element replay state: the occurrence count, the multi-occurrence flag, the
    * elements recorded in order, and one value queue per element tag name.
    */
   private class
   MultiOccurrenceState {
      private int occurrenceCount;
      /**
       * Set by putMultiState to the multi-occurrence decision, which covers both list-hosted
       * single occurrences and counts above one; isMultiOccurrence returns this flag as its
       * answer.
       */
      private boolean hostedByList;
      private Vector elements;
      private int elementIndex;
      /**
       * Tag name to StringCursorList, so values of different child elements are replayed
       * independently.
       */
      private Hashtable valuesByName;

      public MultiOccurrenceState() {
         initFields();
      }

      private void initFields() {
         occurrenceCount = 0;
         hostedByList = false;
         elementIndex = 0;
         elements = new Vector();
         valuesByName = new Hashtable();
      }

      public void reset() {
         initFields();
      }

      public int getOccurrenceCount() {
         return occurrenceCount;
      }

      public void setOccurrenceCount(int occurrenceCount) {
         this.occurrenceCount = occurrenceCount;
      }

      public boolean isHostedByList() {
         return hostedByList;
      }

      public void setHostedByList(boolean hostedByList) {
         this.hostedByList = hostedByList;
      }

      /**
       * Rewinds the element cursor and every value queue so the next pass reads from the start
       * without losing what was stored.
       */
      public void resetCursors() {
         elementIndex = 0;
         for (Enumeration names = valuesByName.keys(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            StringCursorList valuesForName = (StringCursorList) valuesByName.get(name);
            valuesForName.reset();
         }
      }

      public void addElement(Element element) {
         elements.addElement(element);
      }

      /**
       * Hands out recorded elements in order and wraps to the first one once all were returned;
       * with elements a and b, three calls return a, b, a. Returns null when nothing was recorded.
       */
      public Element nextElement() {
         Element element = null;

         if (elements.size() > 0) {
            if (elementIndex >= elements.size()) {
               elementIndex = 0;
            }
         }

         if (elementIndex < elements.size()) {
            element = (Element) elements.elementAt(elementIndex++);
         }

         return element;
      }

      /**
       * Values are grouped by the element's node name only, so two elements with the same tag
       * share one queue and are told apart only by order.
       */
      public void addValue(Element element, String value) {
         if (valuesByName == null) {
            valuesByName = new Hashtable();
         }
         String name = element.getNodeName();
         StringCursorList valuesForName = (StringCursorList) valuesByName.get(name);
         if (valuesForName == null) {
            valuesForName = new StringCursorList();
            valuesByName.put(name, valuesForName);
         }
         valuesForName.add(value);
      }

      /**
       * Pops the next value for the element's tag; returns null when the tag has no queue or its
       * queue is used up.
       */
      public String getValue(Element element) {
         String value = null;

         if (valuesByName != null) {
            String name = element.getNodeName();
            StringCursorList valuesForName = (StringCursorList)
               valuesByName.get(name);
            if (valuesForName != null) {
               value = valuesForName.next();
            }
         }

         return value;
      }

      /**
       * Applies the rename to every value queue, used when the state is moved to a new node uid
       * path.
       */
      public void renameKeys(String oldKey, String newKey) {
         if (valuesByName != null) {
            if (valuesByName.size() > 0) {
               for (Enumeration names = valuesByName.keys();
                    names.hasMoreElements(); ) {
                  String name = (String) names.nextElement();
                  StringCursorList valuesForName = (StringCursorList)
                     valuesByName.get(name);
                  valuesForName.renameEntry(oldKey, newKey);
               }
            }
         }
      }

   }

  public NdXmlIntrospectionCache() {
      initFields();
   }

   private void initFields() {
      document = null;
      viewProperties = null;
      editMode = false;
      commandData = null;
      holders = new Hashtable();
      multiStates = new Hashtable();
      stringArrays = new Hashtable();
   }

   /**
    * Call before each pass. Outside edit mode all multi-occurrence states are dropped, so they are
    * rebuilt from the service; in edit mode they are kept and only their cursors rewound so
    * recorded elements and values replay from the first one.
    */
   public void setEditCommandData(boolean isEditing,
      NdInstanceEditCommandData commandData) {
      editMode = isEditing;
      this.commandData = commandData;
      if (! editMode) {
         if (multiStates != null) {
            multiStates.clear();
         }
      }
      if (multiStates != null) {
         if (multiStates.size() > 0) {
            for (Enumeration uidPaths = multiStates.keys();
               uidPaths.hasMoreElements(); ) {
               String uidPath = (String) uidPaths.nextElement();
               MultiOccurrenceState multiState = (MultiOccurrenceState)
                  multiStates.get(uidPath);
               multiState.resetCursors();
            }
         }
      }
   }

   public void setDocument(Document document) {
      this.document = document;
   }

   public void setViewProperties(NdRmaViewProperties viewProperties) {
      this.viewProperties = viewProperties;
   }

   /**
    * Empties the tables, then replaces them and clears document, view properties, edit mode and
    * command data, so setDocument and setViewProperties are needed again afterwards.
    */
   public void reset() {
      clearAll();
      initFields();
   }

   public void clearAll() {
      if (holders != null) {
         holders.clear();
      }

      if (multiStates != null) {
         multiStates.clear();
      }

      if (stringArrays != null) {
         stringArrays.clear();
      }
   }

   /**
    * Removes the node's entries from all three tables by its uid path; a multi-occurrence state
    * stored under the instantiation element's own uid path is kept.
    */
   public void removeNode(NdAbstractInstanceNode node) {
      String nodeUidPath = node.getUidPath();
      holders.remove(nodeUidPath);
      multiStates.remove(nodeUidPath);
      stringArrays.remove(nodeUidPath);
   }

   public ElementPair getHolder(NdAbstractInstanceNode node) {
      String uidPath = node.getUidPath();
      ElementPair holder = (ElementPair) holders.get(uidPath);
      return holder;
   }

   /**
    * A null holder is ignored, so an existing entry can only be replaced, not removed, here.
    */
   public void putHolder(NdAbstractInstanceNode node, ElementPair holder) {
      if (holder != null) {
         holders.put(node.getUidPath(), holder);
      }
   }

   public void setStringArray(String key, String[] array) {
      if (stringArrays != null) {
         stringArrays.put(key, array);
      }
   }

   public String[] getStringArray(String key) {
      String[] array = null;

      if (stringArrays != null) {
         array = (String[]) stringArrays.get(key);
      }

      return array;
   }

   /**
    * In edit mode only certain command codes store anything: code 13 stores selectable nodes, the
    * listed codes store nodes created by the command, and any other code or missing command data
    * stores nothing. Outside edit mode every node is stored.
    */
   public void recordElement(NdAbstractInstanceNode node, Element element) {
      if (editMode) {
         if (commandData != null) {
            switch (commandData.getCommandCode()) {
               case 13:
                  if (node.isSelectable()) {
                     storeElement(node, element);
                  }
                  break;
               case 20:
               case 25:
               case 26:
               case 32:
               case 36:
                  if (isNewlyCreated(node)) {
                     storeElement(node, element);
                  }
                  break;
            }
         }
      } else {
         storeElement(node, element);
      }
   }

   // True when the node's instantiation element or one of its ancestors
   // belongs to a node created by the current command.
   private boolean isNewlyCreated(NdAbstractInstanceNode node) {
      boolean ok = false;

      if (commandData != null) {
         NdInstanceElementNode[] newNodes =
            commandData.getIENodesNewCreated();
         if (newNodes != null) {
            for (int i = 0; i < newNodes.length; i++) {
               NdInstantiationElement instantiationElement = (NdInstantiationElement)
                  node.getInstantantiationElement();
               NdInstantiationElement instantiationElementNew = (NdInstantiationElement)
                  newNodes[i].getInstantantiationElement();
               while (true) {
                  if (instantiationElement == instantiationElementNew) {
                     ok = true;
                     break;
                  }
                  if (instantiationElement == null) {
                     break;
                  }
                  instantiationElement = instantiationElement.getParent();
                  if (instantiationElement == null) {
                     break;
                  }
               }
               if (ok) {
                  break;
               }
            }
         }
      }

      return ok;
   }

   /**
    * Single-occurrence elements go to the holder's left slot; multi-occurrence ones are queued in
    * the state that isMultiOccurrence created, so the check must run first.
    */
   private void storeElement(NdAbstractInstanceNode node, Element element) {
      NdInstantiationElement instantiationElement = (NdInstantiationElement)
         node.getInstantantiationElement();
      if (! isMultiOccurrence(instantiationElement)) {
         storeHolderElement(node, element);
      } else {
         MultiOccurrenceState multiState = getMultiState(
            instantiationElement.getUidPath());
         if (multiState != null) {
            multiState.addElement(element);
         }
      }
   }

   private void storeHolderElement(NdAbstractInstanceNode node,
      Element element) {
      // A null element leaves any existing holder untouched.
      if (element != null) {
         ElementPair holder = getHolder(node);
         if (holder == null) {
            holder = new ElementPair();
            putHolder(node, holder);
         }
         holder.setLeftElement(element);
      }
   }

   /**
    * A foreign element is imported once and the import replaces the stored one; that first call
    * returns the stored node itself, later calls return deep clones.
    */
   private Element copyHolderElement(NdAbstractInstanceNode node) {
      Element someElement = null;

      ElementPair holder = getHolder(node);
      if (holder != null) {
         Element element = holder.getLeftElement();
         if (element != null) {
            if (element.getOwnerDocument() != document) {
               Element importedElement = (Element) document.importNode(
                  element, true);
               holder.setLeftElement(importedElement);
               someElement = importedElement;
            } else {
               someElement = (Element) element.cloneNode(true);
            }
         }
      }

      return someElement;
   }

   /**
    * Mirrors recordElement: for the listed codes only nodes not created by the command are read
    * back, while other codes read every node. In edit mode with no command data the result is
    * null.
    */
   public Element getElement(NdAbstractInstanceNode node) {
      Element element = null;

      if (editMode) {
         if (commandData != null) {
            switch (commandData.getCommandCode()) {
               case 20:
               case 25:
               case 26:
               case 32:
               case 36:
                  if (! isNewlyCreated(node)) {
                     element = findElement(node);
                  }
                  break;
               default:
                  element = findElement(node);
                  break;
            }
         }
      } else {
         element = findElement(node);
      }

      return element;
   }

   /**
    * Multi-occurrence elements are only replayed in edit mode, because states are cleared when not
    * editing; single-occurrence nodes always read the holder's left slot.
    */
   private Element findElement(NdAbstractInstanceNode node) {
      Element someElement = null;

      NdInstantiationElement instantiationElement =
         (NdInstantiationElement) node.getInstantantiationElement();
      if (! isMultiOccurrence(instantiationElement)) {
         someElement = copyHolderElement(node);
      } else {
         if (editMode) {
            MultiOccurrenceState multiState = getMultiState(
               instantiationElement.getUidPath());
            if (multiState != null) {
               someElement = multiState.nextElement();
            }
         }
      }

      return someElement;
   }

   public boolean isMultiOccurrenceNode(NdAbstractInstanceNode node) {
      boolean ok = isMultiOccurrence((NdInstantiationElement)
         node.getInstantantiationElement());
      return ok;
   }

   public void setElement(NdAbstractInstanceNode node, Element element) {
      setHolderElement(node, element);
   }

   /**
    * With a null node the right slot of every holder is cleared; left slots are never touched
    * here.
    */
   public void clearElements(NdAbstractInstanceNode node) {
      if (node != null) {
         ElementPair holder = getHolder(node);
         if (holder != null) {
            holder.setRightElement(null);
         }
      } else {
         for (Enumeration uidPaths = holders.keys();
            uidPaths.hasMoreElements(); ) {
            String uidPath = (String) uidPaths.nextElement();
            ElementPair holder = (ElementPair) holders.get(uidPath);
            if (holder != null) {
               holder.setRightElement(null);
            }
         }
      }
   }

   /**
    * Same as storeHolderElement but for the right slot; null is ignored, so clearing the slot
    * takes clearElements.
    */
   private void setHolderElement(NdAbstractInstanceNode node,
      Element element) {
      if (element != null) {
         ElementPair holder = getHolder(node);
         if (holder == null) {
            holder = new ElementPair();
            putHolder(node, holder);
         }
         holder.setRightElement(element);
      }
   }

   /**
    * Same import-or-clone rule as copyHolderElement, applied to the right slot; importing here
    * also updates the holder.
    */
   public Element copyElement(NdAbstractInstanceNode node) {
      Element someElement = null;

      ElementPair holder = getHolder(node);
      if (holder != null) {
         Element element = holder.getRightElement();
         if (element != null) {
            if (element.getOwnerDocument() != document) {
               Element importedElement = (Element) document.importNode(
                 element, true);
               holder.setRightElement(importedElement);
               someElement = importedElement;
            } else {
               someElement = (Element) element.cloneNode(true);
            }
         }
      }

      return someElement;
   }

   /**
    * Marks only the element of the node currently being edited, and only when both a current and a
    * previous edited node exist, linking it to the previous node's path and element id.
    */
   public void addSmartAttributes(NdAbstractInstanceNode node,
      Element element) {
      NdSmartIntrospectionState state = (NdSmartIntrospectionState)
         viewProperties.getCustomProperties().get(
            "OBJECT_SMART_INTROSPECTION_STATE");
      if (state != null) {
         NdAbstractInstanceNode currNode = state.getEditedInstanceNode();
         NdAbstractInstanceNode prevNode = state.getPreviousEditedInstanceNode();
         if ((currNode != null) && (prevNode != null)) {
            if (node.getUidPath().equals(currNode.getUidPath())) {
               element.setAttribute("currIENodePath", currNode.getUidPath());
               element.setAttribute("prevIENodePath", prevNode.getUidPath());
               String prevIENodeElemId = state.getPreviousEditedInstanceNodeElemId();
               if (prevIENodeElemId != null) {
                  element.setAttribute("prevIENodeElemId", prevIENodeElemId);
               }
            }
         }
      }
   }

   /**
    * When the current and previous edited nodes share a name, carries the previous node's cached
    * data over to the current node wherever the current node has none.
    */
   public void syncPreviousEdit() {
      NdSmartIntrospectionState state = (NdSmartIntrospectionState)
         viewProperties.getCustomProperties().get(
            "OBJECT_SMART_INTROSPECTION_STATE");
      if (state != null) {
         NdAbstractInstanceNode currNode = state.getEditedInstanceNode();
         NdAbstractInstanceNode prevNode = state.getPreviousEditedInstanceNode();
         state.getPreviousEditedInstanceNodeElemId();
         if ((currNode != null) && (prevNode != null)) {
            if (currNode.getName().equals(prevNode.getName())) {
               if (! isMultiOccurrence((NdInstantiationElement)
                  currNode.getInstantantiationElement())) {
                  // getElement applies the command-code rules, so a node created by the command
                  // may read as empty here and take the previous element; a null previous element
                  // stores nothing.
                  if (getElement(currNode) == null) {
                     storeHolderElement(currNode, getElement(prevNode));
                  }
               } else {
                  // The multi-occurrence state found under the previous node's uid path is
                  // re-keyed to the current uid path, replacing any current state, and its value
                  // entries are renamed to match.
                  MultiOccurrenceState prevMultiState = (MultiOccurrenceState)
                     multiStates.get(prevNode.getUidPath());
                  if (prevMultiState != null) {
                     if (! currNode.getUidPath().equals(prevNode.getUidPath())) {
                        multiStates.remove(currNode.getUidPath());
                        multiStates.put(currNode.getUidPath(), prevMultiState);
                        prevMultiState.renameKeys(prevNode.getUidPath(),
                           currNode.getUidPath());
                     }
                  }
               }
               // The right slot is carried over for both single- and multi-occurrence nodes;
               // copyElement may import the previous element into the document as a side effect.
               if (copyElement(currNode) == null) {
                  setHolderElement(currNode, copyElement(prevNode));
               }
            }
         }
      }
   }

   /**
    * Only single-occurrence previous nodes are dropped; multi-occurrence data stays so
    * syncPreviousEdit can still move it.
    */
   public void removePreviousNode() {
      NdSmartIntrospectionState state = (NdSmartIntrospectionState)
         viewProperties.getCustomProperties().get(
            "OBJECT_SMART_INTROSPECTION_STATE");
      if (state != null) {
         NdAbstractInstanceNode prevNode = state.getPreviousEditedInstanceNode();
         if (prevNode != null) {
            if (! isMultiOccurrence((NdInstantiationElement)
               prevNode.getInstantantiationElement())) {
               removeNode(prevNode);
            }
         }
      }
   }

   /**
    * The answer is cached per uid path on first use. A service failure leaves the count at 0 and
    * caches false. A count of 1 is multi-occurrence only when list-hosted, caching (1, true); a
    * count of 3 caches (3, true); a non-hosted count of 1 caches (1, false).
    */
   public boolean isMultiOccurrence(NdInstantiationElement instantiationElement) {
      boolean ok = false;

      String uidPath = instantiationElement.getUidPath();
      MultiOccurrenceState multiState = getMultiState(uidPath);
      if (multiState != null) {
         ok = multiState.isHostedByList();
      } else {
         int count = 0;
         try {
            count = NdRmaServiceSupport.getMultiOccurrenceCount(instantiationElement);
         } catch (NdRMAException e) {
         }
         if (count == 1) {
            if (NdRmaServiceSupport.isHostedByListNode(instantiationElement)) {
               putMultiState(uidPath, count, true);
               ok = true;
            }
         }
         if (! ok) {
            if (count > 1) {
               ok = true;
            }
            putMultiState(uidPath, count, ok);
         }
      }

      return ok;
   }

   /**
    * When this call creates the cache entry first, it stores the same multi-occurrence flag that
    * isMultiOccurrence would store.
    */
   public int getOccurrenceCount(NdInstantiationElement instantiationElement) {
      int count = 0;
         
      MultiOccurrenceState multiState = getMultiState(
         instantiationElement.getUidPath());
      if (multiState != null) {
         count = multiState.getOccurrenceCount();
      } else {
         try {
            count = NdRmaServiceSupport.getMultiOccurrenceCount(instantiationElement);
         } catch (NdRMAException e) {
         }
         putMultiState(instantiationElement.getUidPath(), count, (count > 1)
            || ((count == 1) && NdRmaServiceSupport.isHostedByListNode(instantiationElement)));
      }

      return count;
   }

   private MultiOccurrenceState getMultiState(String uidPath) {
      return (MultiOccurrenceState) multiStates.get(uidPath);
   }

   /**
    * Never overwrites: the first state stored for a path keeps its count and flag, even if a later
    * call passes different ones.
    */
   private void putMultiState(String uidPath, int count, boolean hostedByList) {
      if (getMultiState(uidPath) == null) {
         MultiOccurrenceState multiState = new MultiOccurrenceState();
         multiState.setOccurrenceCount(count);
         multiState.setHostedByList(hostedByList);
         multiStates.put(uidPath, multiState); 
      }
   }

   /**
    * A table row inherits multi-occurrence from its table when the table already has a state: the
    * row's path gets a state with the table's count and the flag true. Otherwise the row is
    * checked on its own. Values are only queued for multi-occurrence nodes.
    */
   private void storeValue(NdAbstractInstanceNode node, Element element,
      String value) {
      NdInstantiationElement instantiationElement = (NdInstantiationElement)
         node.getInstantantiationElement();
      String uidPath = instantiationElement.getUidPath();
      boolean isMultiOccurrence = false;
      if (node instanceof NdTableRowNode) {
         NdInstantiationElement tableInstantiationElement =
            (NdInstantiationElement) ((NdTableRowNode) node).getTableNode().getInstantantiationElement();
         MultiOccurrenceState multiState = getMultiState(
            tableInstantiationElement.getUidPath());
         if (multiState != null) {
            isMultiOccurrence = true;
            putMultiState(uidPath, multiState.getOccurrenceCount(), isMultiOccurrence);
         } else {
            isMultiOccurrence = isMultiOccurrence(instantiationElement);
         }
      } else {
         isMultiOccurrence = isMultiOccurrence(instantiationElement);
      }
      if (isMultiOccurrence) {
         MultiOccurrenceState multiState = getMultiState(uidPath);
         multiState.addValue(element, value);
      }
   }

   /**
    * Uses the same gating as recordElement except that code 13 stores no values; outside edit mode
    * every value is offered to storeValue.
    */
   public void recordValue(NdAbstractInstanceNode node, Element element,
      String value) {
      if (editMode) {
         if (commandData != null) {
            switch (commandData.getCommandCode()) {
               case 20:
               case 25:
               case 26:
               case 32:
               case 36:
                  if (isNewlyCreated(node)) {
                     storeValue(node, element, value);
                  }
                  break;
            }
         }
      } else {
         storeValue(node, element, value);
      }
   }

   /**
    * Mirrors getElement's gating; the result is null whenever the node is not read or no value is
    * queued.
    */
   public String getValue(NdAbstractInstanceNode node, Element element) {
      String value = null;

      if (editMode) {
         if (commandData != null) {
            switch (commandData.getCommandCode()) {
               case 20:
               case 25:
               case 26:
               case 32:
               case 36:
                  if (! isNewlyCreated(node)) {
                     value = findValue(node, element);
                  }
                  break;
               default:
                  value = findValue(node, element);
                  break;
            }
         }
      } else {
         value = findValue(node, element);
      }

      return value;
   }

   /**
    * Values are only replayed in edit mode and only for multi-occurrence nodes, one per call per
    * tag name in recorded order; anything else yields null.
    */
   private String findValue(NdAbstractInstanceNode node, Element element) {
      String value = null;

      if (editMode) {
         NdInstantiationElement instantiationElement = (NdInstantiationElement)
            node.getInstantantiationElement();
         boolean isMultiOccurrence = isMultiOccurrence(instantiationElement); 
         if (isMultiOccurrence) {
            MultiOccurrenceState multiState = getMultiState(
               instantiationElement.getUidPath());
            value = multiState.getValue(element);
         }
      }

      return value;
   }
}
