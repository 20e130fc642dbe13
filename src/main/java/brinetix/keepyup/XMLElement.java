/*
 * Parses XML text into a tree of XMLElement nodes. parseXMLContent scans tag by tag, building each
 * element from the text between its brackets, attaching it to the currently open parent's
 * childList and climbing the parent chain on closing tags. Only once parsing ends does
 * updateChildren copy every childList into the children array, so getChild and toString rely on
 * trees that parseXMLContent returned. Text content is kept only for the first text run after an
 * opening tag.
 */
package brinetix.keepyup;

import java.util.Vector;

public class XMLElement 
{
	
	public final String name;
	public final String content;
	public final String[] attributes;
	public final String[] attributeNames;
	public XMLElement[] children;
	public XMLElement parent;
	private Vector<XMLElement> childList;
    
	// ==================================================================================
    // XMLElement
    // Input: string of xml data to parse and int index into the data
    // Output: no
    // ==================================================================================
	XMLElement(String pData, int pStart, int pEnd, String pContent, XMLElement pParent)
	{
		// The name runs from pStart to the first space or to pEnd, whichever comes first.
		int start = pData.indexOf(" ", pStart);
		name = pData.substring(pStart, ((start == -1) || (start >= pEnd) ? pEnd : start));
		this.content = pContent;
		this.parent = pParent;
		childList = new Vector<XMLElement>();
		
		// See how many attributes there are
		int count = 0;
		// count ends one above the number of spaces inside the tag, so each space yields one
		// attribute, e.g. a x=1 y=2 has two spaces and two attributes; each attribute must contain
		// an equals sign.
		while(start > 0 && start < pEnd)
		{
			count ++;
			start = pData.indexOf(" ", start)+1;
		}
		attributes = new String[Math.max(0,count-1)];
		attributeNames = new String[attributes.length];
		
		int attrStart = pData.indexOf(" ", pStart)+1;
		for(int i=0; i<attributes.length; i++)
		{
			int attrEnd = pData.indexOf(" ", attrStart);
			if((attrEnd == -1) || (attrEnd > pEnd))
				attrEnd = pEnd;
			int equalsPos = pData.indexOf("=", attrStart);
			attributeNames[i] = pData.substring(attrStart, equalsPos);
			// Values are taken exactly as written between the equals sign and the next space, so
			// any quotes are kept.
			attributes[i] = pData.substring(equalsPos+1, attrEnd);
			attrStart = attrEnd+1;
		}
	}
	
	// Move the child elements from the vector they are in to an array for access
	private void updateChildren()
	{
		children = new XMLElement[childList.size()];
		// Recursion fills the arrays of the whole subtree, not just this level.
		for(int i = childList.size()-1; i >=0; i--)
		{
			children[i] = childList.elementAt(i);
			children[i].updateChildren();
		}
	}
	
	public XMLElement getChild(String pName)
	{
		// Returns the first child with that name; later duplicates are unreachable here.
		for(int i=0; i<children.length; i++)
			if(children[i].name.equals(pName))
				return children[i];
		return null;
	}
	
	public String getAttribute(String pName)
	{
		for(int i=0; i<attributeNames.length; i++)
			if(pName.equals(attributeNames[i]))
				return attributes[i];
		return null;
	}
	
	@Override
	public String toString()
	{
		return toString(0);
	}
	
	private String toString(int tabLevel)
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<tabLevel; i++)
			sb.append('\t');
		sb.append("Name:#"+name+"#");
		if(content != null)
			sb.append(" Content:#"+content+"#");
		sb.append('\n');
		for(int i=0; i<children.length; i++)
			sb.append(children[i].toString(tabLevel+1));
			
		return sb.toString();
	}
		
	// Parse the given xml text into a tree of elements and return the root
	public static XMLElement parseXMLContent(String pData)
	{
		XMLElement element = null;
		XMLElement parent = null;
		int start = 0;
		int end;
		if(pData.startsWith("<?"))
			start = pData.indexOf("?>")+2;
		parseLoop:
		while(pData.length() > 0)
		{
			start = pData.indexOf("<", start);
			end = pData.indexOf(">", start+1);
			
			if(start != -1 && end != -1)
			{
				// A self-closing tag is attached to the open parent and does not become the parent
				// of what follows.
				if(pData.charAt(end-1) == '/')
				{
					parent.childList.addElement(new XMLElement(pData, start+1, end-1, null, parent));
					start = end;
					continue;
				}
				else
				{
					if(pData.charAt(start+1) == '/')
					{
						// Trailing spaces are trimmed so that a closing tag with spaces before its
						// bracket still matches the name.
						int tagEndName = end - 1;
						while(pData.charAt(tagEndName) == ' ')
							tagEndName--;
						tagEndName++;
						String tagName = pData.substring(start+2, tagEndName);
						XMLElement ep = parent;
						// The nearest open element with that name is closed along with any
						// unclosed ones inside it; an unmatched closing tag is ignored.
						while( ep != null)
						{
							if(ep.name.equals(tagName))
							{
								parent = ep.parent;
								start = end;
								continue parseLoop;
							}
								
							ep = ep.parent;
						}
						start = end;
					}
					else
					{
						int contentEnd = end;
						// Whitespace after an opening tag is skipped; if the next character is a
						// bracket the element has no content.
						char c = 0;
						do
						{
							contentEnd++;
							if(contentEnd == pData.length())
								break;
							c = pData.charAt(contentEnd);
						}
						while(c == '\t' || c == ' ' || c == '\n' || c == '\r');
						
						String content = null;
						if(contentEnd < pData.length() && c != '<')
						{
							int contentEndEnd = pData.indexOf("<", contentEnd);
							if(contentEndEnd == -1)
								contentEndEnd = pData.length()-1;
							
							content = pData.substring(contentEnd, contentEndEnd);
							contentEnd = contentEndEnd;
						}
						
						XMLElement newElement = new XMLElement(pData, start+1, end, content, parent);
												
						// A tag opened while no element is open becomes the returned root, so a
						// later top-level tag replaces an earlier one.
						if(parent == null)
							element = newElement;
						else
							parent.childList.addElement(newElement);
						parent = newElement;
						// Scanning resumes after any captured content.
						start = contentEnd;
					}
				}
			}
			else
			{
				break;
			}
		}
		
		// With no opening tag found, null is returned and no children arrays are built.
		if(element != null)
			element.updateChildren();
		
		return element;
	}

}
