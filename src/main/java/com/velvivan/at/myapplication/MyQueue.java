/*
 * Fixed-size circular buffer of one-character strings: addEndQueue splits text into characters at
 * the tail, getHead and deleteAndShowHeadQueue read from the head, and queueTraverse rebuilds the
 * held text in order. front equals rear both when empty and when full, so the empty flag tells the
 * two apart; initQueue must run before any other call.
 */
package com.velvivan.at.myapplication;

public class MyQueue {
    private  String[] queue = null;                        //申明空队列的数组
    private  int front =0;                            //front作为队列头部指针
    private  int rear =0;                            //rear作为队列尾指针
    private  boolean empty = true;                   //当empty为true时，说明队列为空，否则就是队列非空

    // 初始化循环队列字符串长度
    public void initQueue(int size){
        queue = new String[size];
    }

    //清空循环队列
    public  void clearQueue(){
        front =0;
        rear =0;
        empty = true;
    }

    // 判断循环队列是否为空
    public  boolean queueEmpty(){
        return empty;
    }

    // 循环队列的长度
    public  int queueLength(){
        // Example with size 4: after adding "abc", rear is 3 and the length is (3-0+4)%4 = 3;
        // adding "d" wraps rear to 0, equal to front with empty false, so 4 is returned here.
        if(front == rear && empty == false){
            return queue.length;
        }
        return (rear-front+queue.length)%queue.length;
    }

    // 读取循环队列头的元素
    public  String[] getHead(){
        String[] getone = new String[1];
        // Returns a one-element array, or null when empty; the element stays in the queue.
        if (empty == true)return null;
        getone[0] = queue[front];
        return getone;
    }

    // 在循环队列尾添加新元素. Text longer than the free slots is not added, and false is returned.
    public  boolean addEndQueue(String text){
        // All or nothing: "abcde" with 4 free slots returns false and adds nothing; empty text
        // adds nothing and returns true.
        if(text.length() > queue.length - queueLength()){
            return false;
        }
        for(int i = 0; i<text.length(); i++){
            queue[rear] = String.valueOf(text.charAt(i));
            // Increment then modulo wraps the tail, so index 3 of a size-4 queue becomes 0.
            rear = ++rear%queue.length;
            empty = false;
        }
        return true;

    }

    // 删除循环队列头元素，并返回
    public  String[] deleteAndShowHeadQueue(){
        String[] getone = new String[1];
        if(empty == true)return  null;
        getone[0] = queue[front];
        front = ++front%queue.length;
        // The head catching up with the tail means the last element was just removed.
        if (front ==rear){
            empty = true;
        }
        return  getone;
    }

    // 遍历循环队列
    public  String queueTraverse(){
        String str = "";
        int i=front;
        // When full, front == rear would stop the loop at once, so the head element is appended
        // first to move i off rear.
        if(front == rear && empty ==false){
            str+=queue[i];
            i++;
            i%=queue.length;
        }
        while(i != rear){
            str+=queue[i];
            i++;
            i%=queue.length;
        }
        return str;
    }
}
