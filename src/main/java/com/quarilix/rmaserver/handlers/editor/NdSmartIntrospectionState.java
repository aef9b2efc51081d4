/*
 * Holds editing state for introspection: the edited instance node, the previously edited node and
 * its element id, a command code, growing lists of selected and newly created nodes, and a
 * disabled flag. smartIntrospectionInit replaces both lists, clears the edited and previous nodes
 * and sets the command code. It leaves the previous element id and the disabled flag untouched.
 * The two table queries read a view's custom properties under "TableNodeSort" and
 * "TableNodeFilter" and match entries to a list or table node by exact uid path.
 */
package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.rma.NdRmaIntrospectionState;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.template.introspector.NdAbstractInstanceListNode;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.introspector.NdInstanceListNode;
import com.quarilix.template.introspector.NdTableNode;

import java.util.List;
import java.util.Vector;

public class NdSmartIntrospectionState implements NdRmaIntrospectionState
{
  protected NdAbstractInstanceNode _editInstanceNode;
  protected NdAbstractInstanceNode _previousEditInstanceNode;
  /**
   * Not cleared by smartIntrospectionInit, so it survives re-initialization.
   */
  protected String _previousEditInstanceNodeElemId;
  protected int  _commandCode;
  protected Vector  _ieNodesSelected;
  protected Vector _ieNodesNewCreated;
  
  /**
   * Also not reset by smartIntrospectionInit.
   */
  protected boolean _disabled = false;
  
  /**
   * Starts with command code 0, empty lists and no edited node.
   */
  public NdSmartIntrospectionState()
  {
    smartIntrospectionInit(0);
  }
  
  public void smartIntrospectionInit(int commandCode)
  {
    // New vectors replace the old ones, so a reference taken earlier from a getter keeps the old
    // contents.
    _ieNodesSelected = new Vector();
    _ieNodesNewCreated = new Vector();
    _previousEditInstanceNode = null;
    setEditedInstanceNode(null);
    setCommandCode(commandCode);
  }
  
  public NdAbstractInstanceNode getPreviousEditedInstanceNode()
  {
    return _previousEditInstanceNode;
  }

  public void setPreviousEditedInstanceNode(NdInstanceElementNode prevEditNode)
  {
    _previousEditInstanceNode = (NdAbstractInstanceNode)prevEditNode;
  }
  
  public void setPreviousEditedInstanceNodeElemId(String elemId)
  {
    _previousEditInstanceNodeElemId = elemId;   
  }
  
  public String getPreviousEditedInstanceNodeElemId()
  {
    return  _previousEditInstanceNodeElemId;    
  }

  public NdAbstractInstanceNode getEditedInstanceNode()
  {
    return _editInstanceNode;
  }
  
  /**
   * Returns the live vector, so changes made by the caller alter this state.
   */
  public Vector getIENodesSelected()
  {
    return _ieNodesSelected;
  }
  

  public Vector getNewCreatedNodes()
  {
    return _ieNodesNewCreated;
  }

  public int getCommandCode()
  {
    return _commandCode;
  }
  
  public void setEditedInstanceNode(NdInstanceElementNode editNode)
  {
    _editInstanceNode = (NdAbstractInstanceNode)editNode;
  }
  
  /**
   * Appends rather than replaces. Repeated calls accumulate and allow duplicates, and only
   * smartIntrospectionInit empties the list.
   */
  public void setIENodesSelected(NdInstanceElementNode node)
  {
    _ieNodesSelected.addElement(node);
  }

  /**
   * A null array throws NullPointerException, while null elements are added as they are.
   */
  public void setIENodesSelected(NdInstanceElementNode[] nodes)
  {
    for (int i=0; i<nodes.length; i++)
       _ieNodesSelected.addElement(nodes[i]);
  }  
  
  public void setIENodesNewCreated(NdInstanceElementNode node)
  {
    _ieNodesNewCreated.addElement(node);
  }

  public void setIENodesNewCreated(NdInstanceElementNode[] nodes)
  {
    for (int i=0; i<nodes.length; i++)
       _ieNodesNewCreated.addElement(nodes[i]);
  } 
  
  public void setCommandCode(int commandCode)
  {
    _commandCode = commandCode;
  }
  
  /**
   * A list or table node becomes the edited node itself, with nothing selected. Any other node is
   * wrapped in a one-element array, its parent list node becomes the edited node, and the node is
   * appended to the selection.
   */
  public void setEditedInstanceNodeForListItemNode(NdInstanceElementNode iENode)
  {
    if (iENode instanceof NdInstanceListNode || iENode instanceof NdTableNode)
    {
      setEditedInstanceNode(iENode);     
    }
    else
    {
      NdInstanceElementNode  iENodes[] = new NdInstanceElementNode[1];
      iENodes[0] = iENode;
      setEditedInstanceNode(NdRmaSessionSupport.getParentListNodeFromListItems(iENodes));
      setIENodesSelected(iENode);
    } 
  }
  /*
   * Tells whether the view holds sort data for the given table node.
   */
  public boolean isTableNodeSorted(NdRmaView view, NdInstanceElementNode iENode)
  {
    boolean _isTableNodeSorted = false;

    if (iENode instanceof NdInstanceListNode || iENode instanceof NdTableNode)
    {
      NdAbstractInstanceListNode lNode = (NdAbstractInstanceListNode) iENode;

      // A missing key yields null and the result false. The view is only read for list or table
      // nodes.
      List tableNodeList = (List) view.getViewProperties().getCustomProperties().get(
          "TableNodeSort");

      if (tableNodeList != null)
      {
        NdTableNodeSortData sortData = null;

        String listNodeUidPath = lNode.getUidPath();

        for (int i = 0; i < tableNodeList.size(); i++)
        {
          Object item = tableNodeList.get(i);
          // Items that are not NdTableNodeSortData are skipped. The first exact path match ends
          // the search.
          if (item instanceof NdTableNodeSortData)
          {
            sortData = (NdTableNodeSortData) item;

            if (sortData.getNodePath().equals(listNodeUidPath))
            {
              _isTableNodeSorted = true;
              break;
            }
          }
        }
      }
    }

    return _isTableNodeSorted;
  }

	/* Tells whether the view holds filter data for the given table node. */
	
	public boolean isTableNodeFiltered(NdRmaView view, NdInstanceElementNode iENode)
	{
		boolean isTableNodeFiltered = false;
		
		if (iENode instanceof NdInstanceListNode || iENode instanceof NdTableNode )
		{ 
		    NdAbstractInstanceListNode lNode = (NdAbstractInstanceListNode) iENode;
		    String listNodeUidPath = lNode.getUidPath();
			List tableNodeFilterList = (List) view.getViewProperties()
					.getCustomProperties().get("TableNodeFilter");
	
			NdTableNodeFilterList tableNodeFilter = null;
	
			if (tableNodeFilterList != null)
			{
				for (int i = 0; i < tableNodeFilterList.size(); i++)
				{
					// Unlike the sort lookup, every item is cast without a type check, so an item
					// of another type throws ClassCastException.
					tableNodeFilter = (NdTableNodeFilterList) tableNodeFilterList
							.get(i);
					if(tableNodeFilter.getNodePath().equals(listNodeUidPath))
					{
							isTableNodeFiltered = true;
							break;
					}
				}
			}
		 }
		return isTableNodeFiltered;
	}
  
  public boolean isDisabled()
  {
    return _disabled;
  }
  
  public void setDisabled(boolean disabled)
  {
    _disabled = disabled;
  }  
}
