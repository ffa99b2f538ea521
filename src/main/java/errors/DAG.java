/*
 * Holds a graph of numbered regular-expression nodes, each listing its successors in the order
 * added; start marks the entry node and current the node reached so far.
 */
package errors;

import java.util.ArrayList;

public class DAG {
	public class Node{
		String regex;
		ArrayList<Node> next;
		int id;
		
		public Node(int id, String regex){
			this.id = id;
			this.regex = regex;
			next = new ArrayList<Node>();
		}
		
		public void addChild(Node n){
			next.add(n);
		}
	}
	
	Node start = null;
	Node current = null;
	
	public Node newNode(int id, String regex){
		return new Node(id, regex);
	}
}
